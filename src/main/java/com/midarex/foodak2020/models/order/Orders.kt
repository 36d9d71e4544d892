/*
 * Groups in-progress orders as a plain list and previous orders in a BaseListBody wrapper.
 */
package com.midarex.foodak2020.models.order

import com.midarex.foodak2020.models.base.BaseListBody
import com.squareup.moshi.Json

open class Orders(
    @Json(name = "in_progress")
    val inProgress: List<OrderDetails>? = null,
    val previous: BaseListBody<OrderDetails>? = null
)
