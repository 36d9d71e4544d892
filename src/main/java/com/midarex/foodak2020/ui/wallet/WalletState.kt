/*
 * Holds a wallet async state, which starts at AsyncState.Init.
 */
package com.midarex.foodak2020.ui.wallet

import com.midarex.foodak2020.ui.AsyncState

data class WalletState(val state: AsyncState<Boolean> = AsyncState.Init)
