/*
 * Swallows clear-cart errors: nothing is posted, so no failure state or retry ever appears.
 */
package com.midarex.foodak2020.ui.cart

internal class ClearCartFailure {
    @Suppress("UNUSED_PARAMETER")
    fun handleFailure(e: Exception) {
        // ignore
    }
}
