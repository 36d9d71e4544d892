/*
 * Reports a failed branch lookup for a new location by posting a failed CheckNewLocationState. Its
 * retry repeats checkForNewBranch with the same coordinates, brand and continuation.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

internal class CheckForNewBranchFailure(
        private val viewModel: CartViewModel,
        private val selectedLat: Double?,
        private val selectedLng: Double?,
        private val selectedBrandId: Long?,
        private val continueAction: () -> Unit
) {
    fun handleFailure(e: Exception) {
        // continueAction goes into the retry and not into the state, so the state's own
        // continueAction stays at its null default.
        viewModel.checkNewLocationLiveData.postValue(
                Event(
                        CheckNewLocationState(
                                AsyncState.Failed(e,
                                        CheckForNewBranchRetry(viewModel, selectedLat, selectedLng, selectedBrandId, continueAction)))))
    }
}
