/*
 * Immutable record of ten text fields, one integer image value and MyId.
 */
package com.dalretra.formulamanager

data class ItemsViewModelGara(val textP:String,val textDt:String,val textBD:String,val textN:String,val imageA:Int,val textDr:String,val textT:String,val textDs:String,val textDsO:String,val textG:String,val MyId:String)
