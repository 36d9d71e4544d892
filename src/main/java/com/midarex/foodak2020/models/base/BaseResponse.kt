/*
 * Generic API response wrapper with status, error, message, a validation_errors list, a typed body
 * and a device id, all null by default.
 */
package com.midarex.foodak2020.models.base

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
 open class BaseResponse<T> (
     var status : String? = null,
     var error : BaseError? = null,
     var message : String? = null,
     @property:Json(name = "validation_errors")
     var messages : List<String?>? = null,
     var body : T? = null,
     var xDeviceId : String? = null

) {
    val messages2: String?
        get() = messages?.joinToString(", "){"$it"}
    val errorMessages: String?
        get() {
            // Order: non-empty joined validation list, then error.details, then message. Example:
            // ["a", null] gives "a, null".
            return messages2?.takeIf { it.isNotEmpty() } ?: error?.details ?: message
        }

}
