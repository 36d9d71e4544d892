/*
 * Request body carrying an order id, sent as "id", plus Long values.
 */
package com.midarex.foodak2020.models.foodershub.stories

import com.squareup.moshi.Json

data class ReorderStoryRequestBody constructor(
    @Json(name = "id")
    val orderId: Long = 0,
    val items: List<Long>? = null
)
