/*
 * Posts a failed DeliveryFeeState with a retry that re-requests fees for the same branch, total
 * and pop-up flag.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

internal class GetDeliveryFeesFailure(
    private val viewModel: CartViewModel,
    private val showPopUp: Boolean,
    private val currentBranchId: Long,
    private val currentTotal: Double
) {
    fun handleFailure(e: Exception) {
        // The constructor takes showPopUp second but the retry takes it last, so the arguments are
        // reordered here. showPopUp is also passed to the state itself.
        viewModel.deliveryFeeStateLiveData.postValue(
            Event(
                DeliveryFeeState(
                    AsyncState.Failed(
                        e, GetDeliveryFeesRetry(
                            viewModel,
                            currentBranchId,
                            currentTotal,
                            showPopUp
                        )
                    ), showPopUp
                )
            )
        )
    }
}
