/*
 * Wraps a Double price amount in an AsyncState whose default value is Init.
 */
package com.midarex.foodak2020.ui.boxitem

import com.midarex.foodak2020.ui.AsyncState

data class BoxPriceState(
        val amount: AsyncState<Double> = AsyncState.Init
)
