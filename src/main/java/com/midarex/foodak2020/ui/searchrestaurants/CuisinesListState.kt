/*
 * Holds the cuisine list's load state and whether a search query currently narrows it.
 */
package com.midarex.foodak2020.ui.searchrestaurants

import com.midarex.foodak2020.models.filters.Cuisine
import com.midarex.foodak2020.ui.AsyncState

data class CuisinesListState(
    val state: AsyncState<List<SelectedItem<Cuisine>>> = AsyncState.Init,
    val filtered: Boolean = false
)
