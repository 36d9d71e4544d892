/*
 * Wraps an AsyncState carrying a UserLocation result, which starts at AsyncState.Init when
 * constructed without arguments.
 */
package com.midarex.foodak2020.ui.location

import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.ui.AsyncState

data class GetCurrentLocationState(
    val state: AsyncState<UserLocation> = AsyncState.Init
)
