/*
 * Pairs a nullable Name with a nullable Val; only Val can be reassigned after construction.
 */
package com.dalretra.formulamanager

data class ItemsViewModelAssetti(val Name: String?, var Val: String?)
