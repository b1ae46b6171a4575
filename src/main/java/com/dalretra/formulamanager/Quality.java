/*
 * Immutable pair: a user id string and the int iAuto.
 */
package com.dalretra.formulamanager;

public class Quality {

    public final String sIdUserQua;
    public final int iAuto;

    public Quality(String sIdUserQua, int iAuto) {
        this.sIdUserQua = sIdUserQua;
        this.iAuto = iAuto;
    }
}
