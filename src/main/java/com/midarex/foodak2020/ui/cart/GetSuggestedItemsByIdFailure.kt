/*
 * Posts a failed SuggestedItemsState for a brand. It carries a retry that calls
 * getSuggestedItemsById again with the same brand id.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

internal class GetSuggestedItemsByIdFailure(
        private val viewModel: CartViewModel,
        private val brandId: Long
) {
    fun handleFailure(e: Exception) {
        viewModel.suggestedItemsStateLiveData.postValue(
                Event(SuggestedItemsState(
                        AsyncState.Failed(e, GetSuggestedItemsByIdRetry(viewModel, brandId)))))
    }
}
