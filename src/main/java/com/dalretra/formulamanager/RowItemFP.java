/*
 * Mutable row model holding position, number, an int image id, driver, time and sriDistacco. All
 * are set through the constructor and can be changed later by setters.
 */
package com.dalretra.formulamanager;

public class RowItemFP {

    private String sriPosition;
    private String sriNumber;
    private int imageIdAuto;
    private String sriDriver;
    private String sriTime;
    private String sriDistacco;

    /**
     * No argument is checked, so any of the string fields may be null.
     */
    public RowItemFP(String sriPosition, String sriNumber, int imageIdAuto, String sriDriver, String sriTime, String sriDistacco) {
        this.sriPosition = sriPosition;
        this.sriNumber = sriNumber;
        this.imageIdAuto = imageIdAuto;
        this.sriDriver = sriDriver;
        this.sriTime = sriTime;
        this.sriDistacco = sriDistacco;
    }

    public String getSriPosition() {
        return sriPosition;
    }

    public void setSriPosition(String sriPosition) {
        this.sriPosition = sriPosition;
    }

    public String getSriNumber() {return sriNumber; }

    public void setSriNumber(String sriNumber) { this.sriNumber = sriNumber; }

    public int getImageIdAuto() {
        return imageIdAuto;
    }
    public void setImageIdAuto(int imageIdAuto) {
        this.imageIdAuto = imageIdAuto;
    }


    public String getSriDriver() {
        return sriDriver;
    }
    public void setSriDriver(String sriDriver) {
        this.sriDriver = sriDriver;
    }

    public String getSriTime() {return sriTime; }
    public void setSriTime(String sriTime) { this.sriTime = sriTime; }

    public String getSriDistacco() {
        return sriDistacco;
    }

    public void setSriDistacco(String sriDistacco) {
        this.sriDistacco = sriDistacco;
    }

    /**
     * Only the driver and the time appear, on two lines. For example, driver "A" and time "1:30"
     * give "A\n1:30". A null field prints as "null".
     */
    @Override
    public String toString() {
        return sriDriver + "\n" + sriTime;
    }
}
