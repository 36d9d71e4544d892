/*
 * Pairs a brands query with a Boolean async result that starts at Init.
 */
package com.midarex.foodak2020.ui.premium.states

import com.midarex.foodak2020.models.brand.BrandsBodyQuery
import com.midarex.foodak2020.ui.AsyncState

data class BrandsEmptyState(
    val bodyQuery: BrandsBodyQuery,
    val state: AsyncState<Boolean> = AsyncState.Init
)
