/*
 * Posts a failed BranchesState for a brand's branch lookup, with a retry that calls
 * getBranchesById again for the same brand id.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

internal class GetBranchesByIdFailure(
        private val viewModel: CartViewModel,
        private val brandId: Long
) {
    fun handleFailure(e: Exception) {
        viewModel.branchesStateLiveData.postValue(
                Event(BranchesState(
                        AsyncState.Failed(e, GetBranchesByIdRetry(viewModel, brandId)))))
    }
}
