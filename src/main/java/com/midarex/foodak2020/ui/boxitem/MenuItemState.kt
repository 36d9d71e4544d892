/*
 * Wraps a single MenuItem in an AsyncState whose default value is Init.
 */
package com.midarex.foodak2020.ui.boxitem

import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.ui.AsyncState

data class MenuItemState(
        val state: AsyncState<MenuItem> = AsyncState.Init
)
