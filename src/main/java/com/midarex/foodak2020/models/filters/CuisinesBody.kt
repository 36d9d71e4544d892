/*
 * Holds the cuisine list; items starts as an empty mutable list.
 */
package com.midarex.foodak2020.models.filters

open class CuisinesBody(
    var items: MutableList<Cuisine>? = ArrayList()
)
