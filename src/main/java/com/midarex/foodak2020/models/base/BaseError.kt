package com.midarex.foodak2020.models.base

import com.squareup.moshi.JsonClass

/**
 * The "error" object of a BaseResponse. details is the text shown to the user
 * (BaseResponse.errorMessages).
 */
@JsonClass(generateAdapter = true)
class BaseError {
    var code: String? = null
    var details: String? = null
}
