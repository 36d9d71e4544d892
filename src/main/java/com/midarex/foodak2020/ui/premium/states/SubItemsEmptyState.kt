/*
 * Pairs a SubItemsBodyQuery with a Boolean async state that starts at AsyncState.Init until a
 * result is set.
 */
package com.midarex.foodak2020.ui.premium.states

import com.midarex.foodak2020.models.landingpage.SubItemsBodyQuery
import com.midarex.foodak2020.ui.AsyncState

data class SubItemsEmptyState(
    val bodyQuery: SubItemsBodyQuery,
    val state: AsyncState<Boolean> = AsyncState.Init
)
