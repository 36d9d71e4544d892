/*
 * Holds an asynchronously loaded Double amount, which starts as Init.
 */
package com.midarex.foodak2020.ui.customize

import com.midarex.foodak2020.ui.AsyncState

data class AmountState(val amount : AsyncState<Double> = AsyncState.Init)
