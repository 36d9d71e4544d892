/*
 * Holds the branch-check result and an optional continuation. The defaults describe a check that
 * has not started, with no follow-up action.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.models.cart.BranchExistBody
import com.midarex.foodak2020.ui.AsyncState

data class CheckNewLocationState(
        val state: AsyncState<BranchExistBody> = AsyncState.Init,
        val continueAction: (() -> Unit)? = null
)
