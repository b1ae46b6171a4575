/*
 * Holds a title with an optional value and price, all as text.
 */
package com.dalretra.formulamanager

data class ItemsViewModelReD(val TitleReD: String, val ValueRed: String?, val PriceRed: String?) {

}
