package com.midarex.foodak2020.ui.splash

import com.midarex.foodak2020.ui.AsyncState

/**
 * Data class for covering State
 *
 * @param state [AsyncState]
 * @see AsyncState
 */
data class SplashState(
    val state: AsyncState<Boolean> = AsyncState.Init
)
