/*
 * Closes the restaurant details activity when invoked as a no-argument callback.
 */
package com.midarex.foodak2020.ui.restaurant

internal class FinishRestaurantDetailsAction(private val activity: RestaurantDetailsActivity): () -> Unit{
    override fun invoke() {
        activity.finish()
    }
}
