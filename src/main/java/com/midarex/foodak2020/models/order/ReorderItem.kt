/*
 * Describes one item offered for reordering, with flags reporting whether it is unavailable,
 * repriced or missing its customization; each flag defaults to false in the constructor.
 */
package com.midarex.foodak2020.models.order

import com.squareup.moshi.Json

data class ReorderItem(
    @Json(name = "branch_id")
    val branchId: Long? = null,
    @Json(name = "order_item")
    val orderItem: OrderItem? = null,
    @Json(name = "item_unavailable")
    val itemUnavailable: Boolean = false,
    @Json(name = "price_changed")
    val priceChanged: Boolean = false,
    @Json(name = "item_customization_missing")
    val itemCustomizationMissing: Boolean = false
)
