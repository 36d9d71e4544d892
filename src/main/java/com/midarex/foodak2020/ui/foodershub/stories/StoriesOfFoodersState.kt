/*
 * Holds the async state of a stories screen, starting at Init.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import com.midarex.foodak2020.ui.AsyncState

data class StoriesOfFoodersState(
    val state: AsyncState<Boolean> = AsyncState.Init
)
