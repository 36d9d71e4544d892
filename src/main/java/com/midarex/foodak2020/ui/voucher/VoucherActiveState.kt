/*
 * Wraps the active-voucher load status; new instances start at Init.
 */
package com.midarex.foodak2020.ui.voucher

import com.midarex.foodak2020.ui.AsyncState

data class VoucherActiveState(val state: AsyncState<Boolean> = AsyncState.Init)
