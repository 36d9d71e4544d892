/*
 * Wraps the progress of a card deletion as an AsyncState, which starts at Init.
 */
package com.midarex.foodak2020.ui.card

import com.midarex.foodak2020.ui.AsyncState

data class DeleteCardState(
    val state: AsyncState<Any?> = AsyncState.Init
)
