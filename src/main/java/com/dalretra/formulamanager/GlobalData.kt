package com.dalretra.formulamanager

class GlobalData {

    companion object {

        /*
        INSERIRE QUI URL PROGETTO PHP E DATABASE (the system property formulamanager.url overrides it)
         */
        val sProjectUrl:String=System.getProperty("formulamanager.url", "http://www.formulaapp.example/Projects/FormulaManager/Utilities/")
        const val MY_PREFERENCES="MyPref"
        const val SSELECTED="sSelected"

    }

}
