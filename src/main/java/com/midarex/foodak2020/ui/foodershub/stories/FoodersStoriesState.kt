/*
 * Holds one asynchronous Boolean status for the stories screen, starting at Init.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import com.midarex.foodak2020.ui.AsyncState

data class FoodersStoriesState(val state: AsyncState<Boolean> = AsyncState.Init)
