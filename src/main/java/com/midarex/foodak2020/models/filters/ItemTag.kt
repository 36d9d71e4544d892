package com.midarex.foodak2020.models.filters

/**
 * A search tag filter; id and name are the tag's label.
 */
data class ItemTag(
    val id: String,
    val name: String
)
