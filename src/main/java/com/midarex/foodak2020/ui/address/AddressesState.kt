/*
 * Wraps a Boolean AsyncState, starting at Init, as address screen state.
 */
package com.midarex.foodak2020.ui.address

import com.midarex.foodak2020.ui.AsyncState

data class AddressesState(
    val state: AsyncState<Boolean> = AsyncState.Init
)
