/*
 * Holds the loading state of a list of story items, starting at AsyncState.Init.
 */
package com.midarex.foodak2020.ui.order.history

import com.midarex.foodak2020.models.foodershub.stories.StoryItems
import com.midarex.foodak2020.ui.AsyncState

data class StoryItemsState(
        val state: AsyncState<List<StoryItems>> = AsyncState.Init
)
