/*
 * Turns a failed order submission into a failed checkout state that carries a ready-made retry.
 * The constructor captures every argument of the order call. handleFailure copies them unchanged
 * into an AddNewOrderRetry, wraps that retry with the exception in AsyncState.Failed, and posts
 * the result through the view model's checkout LiveData.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.models.cart.CartOrderType
import com.midarex.foodak2020.models.cart.PaymentMethod
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event
import org.joda.time.DateTime

/**
 * Fields mirror the parameters of CartViewModel.addNewOrder in the same order, so a change there
 * must also be made here and in AddNewOrderRetry.
 */
internal class AddNewOrderFailure(
        private val viewModel: CartViewModel,
        private val currentOrderType: CartOrderType?,
        private val currentBranchId: Long,
        private val specialInstructions: String?,
        private val driverInstructions: String?,
        private val restaurantInstructions: String?,
        private val scheduledTime: DateTime?,
        private val paymentMethod: PaymentMethod,
        private val deliveryCharge: Double,
        private val selectedPaymentCardId: Long?,
        private val promoCodeId: String?,
        private val discountValue: Double?,
        private val storyId: Long,
        private val deductFromWallet: Boolean?,
        private val remainingVoucherAmount: Double?,
        private val totalToPay: Double
) {
    fun handleFailure(e: Exception) {
        // postValue lets this run from a background thread, and observers receive the value on the
        // main thread.
        viewModel.checkoutStateLiveData.postValue(Event(CheckoutState(AsyncState.Failed(e,
                AddNewOrderRetry( viewModel,
                        currentOrderType,
                        currentBranchId,
                        specialInstructions,
                        driverInstructions,
                        restaurantInstructions,
                        scheduledTime,
                        paymentMethod,
                        deliveryCharge,
                        selectedPaymentCardId,
                        promoCodeId,
                        discountValue,
                        storyId,
                        deductFromWallet,
                        remainingVoucherAmount,
                        totalToPay)))))
    }
}
