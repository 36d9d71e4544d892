/*
 * Holds a brand's async loading state, starting at AsyncState.Init.
 */
package com.midarex.foodak2020.ui.restaurant

import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.ui.AsyncState

data class BrandState(
    val state: AsyncState<Brand> = AsyncState.Init
)
