package com.dalretra.formulamanager

import kotlinx.coroutines.CoroutineExceptionHandler

class GlobalData {

    companion object {

        /*
        INSERIRE QUI URL PROGETTO PHP E DATABASE (the system property formulamanager.url overrides it)
         */
        val sProjectUrl:String=System.getProperty("formulamanager.url", "http://www.formulaapp.example/Projects/FormulaManager/Utilities/")
        const val MY_PREFERENCES="MyPref"
        const val SSELECTED="sSelected"
        // A request or reply that fails in a GlobalScope coroutine ends that coroutine, not the app.
        val exceptionHandler = CoroutineExceptionHandler { _, e -> e.printStackTrace() }

    }

}
