/*
 * Pairs a brand with its suggested menu items; savedCardsItem reads the saved_cards_count JSON
 * key.
 */
package com.midarex.foodak2020.models.brand

import com.squareup.moshi.Json

data class SuggestedBrand(
    val brand: Brand? = Brand(),
    @Json(name = "suggested_items")
    val suggestedItems: List<MenuItem>? = null,
    @Json(name = "saved_cards_count")
    val savedCardsItem: Int = 0
)
