/*
 * Plain mutable holder for one row of a results table: a driver, twenty per-position values and an
 * sPunti value, all kept as strings. RisultatiSeasonAdapter reads each getter to fill one list
 * row. Nothing here checks or converts the values. A field left unset stays null, and the adapter
 * shows it as the text "null" because it passes every value through String.valueOf.
 */
package com.dalretra.formulamanager;

/**
 * Only the implicit no-argument constructor exists, so every field starts null until its setter is
 * called.
 */
public class RisultatiSeason {

    /**
     * Shown in the tvDriver cell of the row.
     */
    private String sDriver;
    /**
     * sPosition1 through sPosition20 are twenty separate fields, not an array. Adding a position
     * therefore means a new field and accessor pair here, plus a ViewHolder field, a layout id and
     * a setText line in the adapter.
     */
    private String sPosition1;
    private String sPosition2;
    private String sPosition3;
    private String sPosition4;
    private String sPosition5;
    private String sPosition6;
    private String sPosition7;
    private String sPosition8;
    private String sPosition9;
    private String sPosition10;
    private String sPosition11;
    private String sPosition12;
    private String sPosition13;
    private String sPosition14;
    private String sPosition15;
    private String sPosition16;
    private String sPosition17;
    private String sPosition18;
    private String sPosition19;
    private String sPosition20;
    /**
     * Stored as text and not derived from the position fields; it must be set on its own.
     */
    private String sPunti;

    /**
     * The accessors are plain reads and writes with no checks. Calling a setter twice keeps only
     * the last value.
     */
    public String getDriver() {
        return sDriver;
    }
    public void setDriver(String sDriver) {
        this.sDriver = sDriver;
    }
    public String getPosition1() {
        return sPosition1;
    }
    public void setPosition1(String sPosition1) {
        this.sPosition1 = sPosition1;
    }
    public String getPosition2() {
        return sPosition2;
    }
    public void setPosition2(String sPosition2) {
        this.sPosition2 = sPosition2;
    }
    public String getPosition3() {
        return sPosition3;
    }
    public void setPosition3(String sPosition3) {
        this.sPosition3 = sPosition3;
    }
    public String getPosition4() {
        return sPosition4;
    }
    public void setPosition4(String sPosition4) {
        this.sPosition4 = sPosition4;
    }
    public String getPosition5() {
        return sPosition5;
    }
    public void setPosition5(String sPosition5) {
        this.sPosition5 = sPosition5;
    }
    public String getPosition6() {
        return sPosition6;
    }
    public void setPosition6(String sPosition6) {
        this.sPosition6 = sPosition6;
    }
    public String getPosition7() {
        return sPosition7;
    }
    public void setPosition7(String sPosition7) {
        this.sPosition7 = sPosition7;
    }
    public String getPosition8() {
        return sPosition8;
    }
    public void setPosition8(String sPosition8) {
        this.sPosition8 = sPosition8;
    }
    public String getPosition9() {
        return sPosition9;
    }
    public void setPosition9(String sPosition9) {
        this.sPosition9 = sPosition9;
    }
    public String getPosition10() {
        return sPosition10;
    }
    public void setPosition10(String sPosition10) {
        this.sPosition10 = sPosition10;
    }
    public String getPosition11() {
        return sPosition11;
    }
    public void setPosition11(String sPosition11) {
        this.sPosition11 = sPosition11;
    }
    public String getPosition12() {
        return sPosition12;
    }
    public void setPosition12(String sPosition12) {
        this.sPosition12 = sPosition12;
    }
    public String getPosition13() {
        return sPosition13;
    }
    public void setPosition13(String sPosition13) {
        this.sPosition13 = sPosition13;
    }
    public String getPosition14() {
        return sPosition14;
    }
    public void setPosition14(String sPosition14) {
        this.sPosition14 = sPosition14;
    }
    public String getPosition15() {
        return sPosition15;
    }
    public void setPosition15(String sPosition15) {
        this.sPosition15 = sPosition15;
    }
    public String getPosition16() {
        return sPosition16;
    }
    public void setPosition16(String sPosition16) {
        this.sPosition16 = sPosition16;
    }
    public String getPosition17() {
        return sPosition17;
    }
    public void setPosition17(String sPosition17) {
        this.sPosition17 = sPosition17;
    }
    public String getPosition18() {
        return sPosition18;
    }
    public void setPosition18(String sPosition18) {
        this.sPosition18 = sPosition18;
    }
    public String getPosition19() {
        return sPosition19;
    }
    public void setPosition19(String sPosition19) {
        this.sPosition19 = sPosition19;
    }
    public String getPosition20() {
        return sPosition20;
    }
    public void setPosition20(String sPosition20) {
        this.sPosition20 = sPosition20;
    }
    public String getPunti() {
        return sPunti;
    }
    /**
     * The parameter is named punti while the field is sPunti, so the assignment goes to the field
     * without needing a different naming pattern.
     */
    public void setPunti(String punti) {
        this.sPunti = punti;
    }
}
