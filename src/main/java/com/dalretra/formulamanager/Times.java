/*
 * Holds one row of a timing list as five immutable strings, position, user id, driver, category
 * and time, all set once by the constructor.
 */
package com.dalretra.formulamanager;

public class Times {

    public final String sPosition;
    public final String sIdUser;
    public final String sDriver;
    public final String sCategory;
    public final String sTime;

    public Times(String sPosition, String sIdUser, String sDriver, String sCategory, String sTime) {
        this.sPosition = sPosition;
        this.sIdUser = sIdUser;
        this.sDriver = sDriver;
        this.sCategory = sCategory;
        this.sTime = sTime;
    }
}
