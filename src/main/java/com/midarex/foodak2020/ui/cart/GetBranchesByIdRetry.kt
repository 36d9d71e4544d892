/*
 * Function object that repeats getBranchesById for the captured brand id.
 */
package com.midarex.foodak2020.ui.cart

internal class GetBranchesByIdRetry(
        private val viewModel: CartViewModel,
        private val brandId: Long
) : () -> Unit {
    override fun invoke() {
        viewModel.getBranchesById(brandId)
    }
}
