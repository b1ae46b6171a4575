/*
 * Callback for a tapped ItemsViewModelAuto item, given with its list position.
 */
package com.dalretra.formulamanager

interface CellClickListener {

    fun onCellClickListener(data: ItemsViewModelAuto, position: Int)
}
