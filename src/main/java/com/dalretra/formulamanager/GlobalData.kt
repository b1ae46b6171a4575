package com.dalretra.formulamanager

class GlobalData {

    companion object {

        /*
        INSERIRE QUI URL PROGETTO PHP E DATABASE
         */
        val sProjectUrl:String="http://www.formulaapp.example/Projects/FormulaManager/Utilities/"
        const val MY_PREFERENCES="MyPref"
        const val SSELECTED="sSelected"

    }

}
