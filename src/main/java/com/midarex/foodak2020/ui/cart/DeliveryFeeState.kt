/*
 * Holds the delivery fee request's async state, which starts at Init, along with a pop-up flag
 * that has no default.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.models.order.GetDeliveryFee
import com.midarex.foodak2020.ui.AsyncState

data class DeliveryFeeState(
    val state: AsyncState<GetDeliveryFee> = AsyncState.Init,
    val showPopUp : Boolean
)
