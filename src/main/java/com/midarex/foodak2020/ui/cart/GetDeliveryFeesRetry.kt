/*
 * Repeats getDeliveryFees with the branch id, order total and pop-up flag captured when the
 * previous request failed.
 */
package com.midarex.foodak2020.ui.cart

internal class GetDeliveryFeesRetry(
        private val viewModel: CartViewModel,
        private val currentBranchId: Long,
        private val currentTotal: Double,
        private val showPopUp: Boolean
) :() -> Unit{
    override fun invoke() {
        viewModel.getDeliveryFees(currentBranchId, currentTotal, showPopUp)
    }
}
