/*
 * Immutable record of ten strings plus the Int imageA; data class equality compares every field.
 */
package com.dalretra.formulamanager

data class ItemsViewModel(val textP: String, val textDt:String, val textBD:String, val textN:String, val imageA:Int, val textDr: String, val textT: String, val textDs: String, val textDsO: String, val textG: String, val MyId: String)
