/*
 * Immutable value holder. The constructor copies four strings into public final fields, which can
 * then be read but never reassigned.
 */
package com.dalretra.formulamanager;

public class Anagrafica {

    public final String sIdUserAna;
    public final String sDriverAna;
    public final String sTeamAna;
    public final String sNum1Ana;

    public Anagrafica(String sIdUserAna, String sDriverAna, String sTeamAna, String sNum1Ana) {
        this.sIdUserAna = sIdUserAna;
        this.sDriverAna = sDriverAna;
        this.sTeamAna = sTeamAna;
        this.sNum1Ana = sNum1Ana;
    }
}
