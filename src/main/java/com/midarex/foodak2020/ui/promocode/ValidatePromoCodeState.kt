/*
 * Holds the validation request's AsyncState, which starts as Init until a request begins.
 */
package com.midarex.foodak2020.ui.promocode

import com.midarex.foodak2020.models.promocode.ValidatePromoCode
import com.midarex.foodak2020.ui.AsyncState

data class ValidatePromoCodeState(
    val state: AsyncState<ValidatePromoCode> = AsyncState.Init
)
