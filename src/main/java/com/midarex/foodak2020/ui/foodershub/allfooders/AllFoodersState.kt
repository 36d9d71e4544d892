/*
 * Holds the paging load status for the all-fooders screen, starting at AsyncState.Init.
 */
package com.midarex.foodak2020.ui.foodershub.allfooders

import com.midarex.foodak2020.ui.AsyncState

data class AllFoodersState(
    val state: AsyncState<Boolean> = AsyncState.Init,
)
