/*
 * Holds the suggested-items request's async list state, which starts at Init.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.ui.AsyncState

data class SuggestedItemsState(
    val state: AsyncState<List<MenuItem>> = AsyncState.Init
)
