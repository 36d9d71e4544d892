/*
 * Holds one immutable AsyncState<Boolean>, which starts as AsyncState.Init unless given.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import com.midarex.foodak2020.ui.AsyncState

data class StoriesOfNewFoodersState(val state: AsyncState<Boolean> = AsyncState.Init) {
}
