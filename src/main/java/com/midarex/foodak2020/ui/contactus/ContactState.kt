/*
 * Holds the state of a feedback send, starting at AsyncState.Init.
 */
package com.midarex.foodak2020.ui.contactus

import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.ui.AsyncState

data class ContactState(
    val state: AsyncState<GeneralResponse> = AsyncState.Init
)
