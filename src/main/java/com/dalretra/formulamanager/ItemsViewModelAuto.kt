/*
 * Immutable pair of an Int imageA and a Name string, compared by value.
 */
package com.dalretra.formulamanager

data class ItemsViewModelAuto(val imageA:Int, val Name: String)
