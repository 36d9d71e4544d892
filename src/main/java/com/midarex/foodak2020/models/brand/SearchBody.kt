/*
 * Holds a reassignable, nullable list of SearchBrandItem entries that starts out empty.
 */
package com.midarex.foodak2020.models.brand

open class SearchBody(
    var items: List<SearchBrandItem>? = arrayListOf()
)
