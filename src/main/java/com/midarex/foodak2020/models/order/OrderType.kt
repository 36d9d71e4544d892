/*
 * With no @Json names, Moshi matches these constants by their exact names.
 */
package com.midarex.foodak2020.models.order

enum class OrderType {
    DELIVERY,
    TAKEAWAY
}
