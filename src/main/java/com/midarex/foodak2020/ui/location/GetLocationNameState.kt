/*
 * Wraps an AsyncState carrying a String result, which starts at AsyncState.Init when constructed
 * without arguments.
 */
package com.midarex.foodak2020.ui.location

import com.midarex.foodak2020.ui.AsyncState

data class GetLocationNameState(
    val state: AsyncState<String> = AsyncState.Init
)
