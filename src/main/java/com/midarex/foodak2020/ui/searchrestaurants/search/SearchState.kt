/*
 * Holds the restaurant search screen's state: an async list of results plus two flags, both false
 * by default.
 */
package com.midarex.foodak2020.ui.searchrestaurants.search

import com.midarex.foodak2020.models.brand.SearchBrandItem
import com.midarex.foodak2020.ui.AsyncState

data class SearchState(
    val state: AsyncState<List<SearchBrandItem>> = AsyncState.Init,
    val searchBrands: Boolean = false,
    val loadList: Boolean = false
)
