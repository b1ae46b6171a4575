/*
 * Callback for a tapped ItemsViewModelReD item, given with its list position.
 */
package com.dalretra.formulamanager

interface  CellClickListenerReD {

    fun onCellClickListener(data: ItemsViewModelReD, position: Int)
}
