/*
 * Holds the promo code list load state, starting at AsyncState.Init before any request.
 */
package com.midarex.foodak2020.ui.promocode

import com.midarex.foodak2020.models.promocode.PromoCode
import com.midarex.foodak2020.ui.AsyncState

data class PromoCodeItemState(
        val state: AsyncState<List<PromoCode>> = AsyncState.Init
)
