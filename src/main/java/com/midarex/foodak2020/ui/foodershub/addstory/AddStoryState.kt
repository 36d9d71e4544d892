/*
 * Holds the progress of a story upload, starting from the initial state.
 */
package com.midarex.foodak2020.ui.foodershub.addstory

import com.midarex.foodak2020.models.foodershub.addstory.AddStory
import com.midarex.foodak2020.ui.AsyncState

data class AddStoryState(

    val state: AsyncState<AddStory> = AsyncState.Init

)
