/*
 * Holds the current async load status for the followed-fooders stories screen.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import com.midarex.foodak2020.ui.AsyncState

data class StoriesOfFoodersIamFollowingState(val state: AsyncState<Boolean> = AsyncState.Init)
