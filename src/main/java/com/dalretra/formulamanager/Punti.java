/*
 * Immutable holder of five strings set once in the constructor. Position and the value named
 * sPunti are kept as strings, not numbers.
 */
package com.dalretra.formulamanager;

public class Punti {

    public final String sPosition;
    public final String sIdUser;
    public final String sDriver;
    public final String sCategory;
    public final String sPunti;

    public Punti(String sPosition, String sIdUser, String sDriver, String sCategory, String sPunti) {
        this.sPosition = sPosition;
        this.sIdUser = sIdUser;
        this.sDriver = sDriver;
        this.sCategory = sCategory;
        this.sPunti = sPunti;
    }
}
