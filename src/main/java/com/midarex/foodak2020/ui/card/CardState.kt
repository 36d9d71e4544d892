/*
 * Holds the async loading state of a card list, starting at Init.
 */
package com.midarex.foodak2020.ui.card

import com.midarex.foodak2020.models.card.Card
import com.midarex.foodak2020.ui.AsyncState

data class CardState(
    val state: AsyncState<List<Card>> = AsyncState.Init
)
