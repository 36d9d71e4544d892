/*
 * Function object that repeats getSuggestedItemsById for the captured brand id when invoked.
 */
package com.midarex.foodak2020.ui.cart

internal class GetSuggestedItemsByIdRetry(
        private val viewModel: CartViewModel,
        private val brandId: Long
) : () -> Unit {
    override fun invoke() {
        viewModel.getSuggestedItemsById(brandId)
    }
}
