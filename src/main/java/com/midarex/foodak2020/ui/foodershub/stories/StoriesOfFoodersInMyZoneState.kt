/*
 * Load state for the stories list. When Loaded, it carries true if the zone has no stories.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import com.midarex.foodak2020.ui.AsyncState

data class StoriesOfFoodersInMyZoneState(
    val state: AsyncState<Boolean> = AsyncState.Init
)
