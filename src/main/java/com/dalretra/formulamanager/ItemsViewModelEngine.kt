/*
 * Immutable record of five strings, so Price, Power, Acceleration and Life are held as text, not
 * numbers.
 */
package com.dalretra.formulamanager

data class ItemsViewModelEngine(val Name: String, val Price: String, val Power: String, val Acceleration: String, val Life: String)
