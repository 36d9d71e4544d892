/*
 * Holds the async status of a favourite toggle, starting at Init.
 */
package com.midarex.foodak2020.ui.favourite

import com.midarex.foodak2020.ui.AsyncState

data class FavouriteState(
        val state: AsyncState<FavouritingViewModel> = AsyncState.Init
)
