/*
 * Re-runs an order submission with the exact arguments captured when it failed. Implementing () ->
 * Unit lets AsyncState.Failed hold it as a plain function, so the UI can retry without knowing any
 * order details. Each invoke calls addNewOrder again, so invoking it twice submits the order
 * twice.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.models.cart.CartOrderType
import com.midarex.foodak2020.models.cart.PaymentMethod
import org.joda.time.DateTime

internal class AddNewOrderRetry(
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
) : () -> Unit {
    override fun invoke() {
        // Arguments are passed by position, and several share a type (Double, Long?, String?), so
        // a reordering in addNewOrder would still compile but send values to the wrong parameters.
        viewModel.addNewOrder(currentOrderType,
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
                totalToPay)
    }
}
