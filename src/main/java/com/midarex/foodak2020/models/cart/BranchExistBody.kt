/*
 * Carries an optional OrderType and a delivery-zone flag decoded from a JSON body.
 */
package com.midarex.foodak2020.models.cart

import com.midarex.foodak2020.models.brand.OrderType
import com.squareup.moshi.Json

data class BranchExistBody(val type: OrderType? = null,
                           @Json(name = "delivery_zone_matchable")
                           val isDeliveryZone: Boolean = false)
