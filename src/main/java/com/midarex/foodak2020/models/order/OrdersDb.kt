/*
 * Holds an optional Orders value under a numeric id, with defaults 0 and null.
 */
package com.midarex.foodak2020.models.order

open class OrdersDb(val id: Long = 0,
                    var orders: Orders? = null)
