/*
 * Holds a list's Boolean async loading state, starting at AsyncState.Init.
 */
package com.midarex.foodak2020.ui.brand

import com.midarex.foodak2020.ui.AsyncState

data class LoadingListState(
    val state: AsyncState<Boolean> = AsyncState.Init
)
