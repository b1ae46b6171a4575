/*
 * Matches ItemsViewModel without textDsO: nine immutable strings plus the Int imageA.
 */
package com.dalretra.formulamanager

data class ItemsViewModelFPQ(val textP: String, val textDt:String, val textBD:String, val textN:String, val imageA:Int, val textDr: String, val textT: String, val textDs: String, val textG: String, val MyId: String)
