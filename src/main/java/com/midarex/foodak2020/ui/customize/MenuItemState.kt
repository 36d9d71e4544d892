/*
 * Holds the asynchronous loading state of one menu item, starting at Init.
 */
package com.midarex.foodak2020.ui.customize

import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.ui.AsyncState

data class MenuItemState(
        val state: AsyncState<MenuItem> = AsyncState.Init
)
