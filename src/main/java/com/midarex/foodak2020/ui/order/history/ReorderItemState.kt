/*
 * Immutable state that pairs the async reorder-item load with a cart flag and an optional brand
 * id.
 */
package com.midarex.foodak2020.ui.order.history

import com.midarex.foodak2020.models.order.ReorderItem
import com.midarex.foodak2020.ui.AsyncState

data class ReorderItemState(
    val state: AsyncState<List<ReorderItem>> = AsyncState.Init,
    val filledCart: Boolean = false,
    val cartBrandId: Long? = null
)
