/*
 * Holds the settings screen's async request state, which starts as AsyncState.Init.
 */
package com.midarex.foodak2020.ui.settings

import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.ui.AsyncState

data class SettingsState(
    val state: AsyncState<GeneralResponse> = AsyncState.Init
)
