/*
 * Moshi model of the support button flag, false when the field is absent.
 */
package com.midarex.foodak2020.models.order

import com.squareup.moshi.Json

data class CheckSupportButtonStatus(
        @Json(name = "enabled")val isEnabled: Boolean = false
)
