/*
 * Holds one row of a timing list with the same five immutable strings as Times plus sDistacco, all
 * set once by the constructor and never changed.
 */
package com.dalretra.formulamanager;

public class TimesFP {

    public final String sPosition;
    public final String sIdUser;
    public final String sDriver;
    public final String sCategory;
    public final String sTime;
    public final String sDistacco;

    public TimesFP(String sPosition, String sIdUser, String sDriver, String sCategory, String sTime, String sDistacco) {
        this.sPosition = sPosition;
        this.sIdUser = sIdUser;
        this.sDriver = sDriver;
        this.sCategory = sCategory;
        this.sTime = sTime;
        this.sDistacco = sDistacco;
    }
}
