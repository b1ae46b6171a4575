/*
 * All six fields are nullable; only PitName and TyresName are read-only.
 */
package com.dalretra.formulamanager

data class ItemsViewModelStrategy(val PitName: String?, var PitVal: String?, val TyresName: String?, var TyresVal: String?, var iMyPosition: Int?, var sMaxLaps:String?) {

}
