/*
 * Bundles a favourite toggle: the tapped view, the brand id and the wanted state.
 */
package com.midarex.foodak2020.ui.favourite

import android.view.View

data class FavouritingViewModel(
    val view: View,
    val brandId: Long,
    var favouriteState: Boolean
)
