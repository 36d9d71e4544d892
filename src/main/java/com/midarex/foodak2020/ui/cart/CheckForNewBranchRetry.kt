/*
 * Repeats checkForNewBranch with the captured location, brand id and continuation when invoked.
 * Null latitude, longitude or brand id values are passed through unchanged.
 */
package com.midarex.foodak2020.ui.cart

internal class CheckForNewBranchRetry(
        private val viewModel: CartViewModel,
        private val selectedLat: Double?,
        private val selectedLng: Double?,
        private val selectedBrandId: Long?,
        private val continueAction: () -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.checkForNewBranch(
            selectedLat,
            selectedLng,
            selectedBrandId,
            continueAction
        )
    }
}
