/*
 * Holds one Boolean async state that stays at AsyncState.Init until a result is set.
 */
package com.midarex.foodak2020.ui.premium.states

import com.midarex.foodak2020.ui.AsyncState

data class StoryEmptyState(

    val state: AsyncState<Boolean> = AsyncState.Init
)
