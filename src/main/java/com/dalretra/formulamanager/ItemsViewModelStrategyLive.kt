/*
 * Same fields as ItemsViewModelStrategy plus a mutable, nullable sLap; PitName and TyresName stay
 * read-only.
 */
package com.dalretra.formulamanager

data class ItemsViewModelStrategyLive(val PitName: String?, var PitVal: String?, val TyresName: String?, var TyresVal: String?, var iMyPosition: Int?, var sMaxLaps:String?, var sLap:String?) {

}
