/*
 * Generic paged list payload: items, plus total_elements, size and number counters, defaulting to
 * an empty list and zeros.
 */
package com.midarex.foodak2020.models.base

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class BaseListBody<T>(
    var items : List<T>? = ArrayList(),

    @Json(name = "total_elements")
    var total : Int = 0,

    var size: Int = 0,

    var number: Int = 0
) {
}
