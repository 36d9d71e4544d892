/*
 * Describes one saved payment card, with Moshi mapping the snake_case JSON keys onto the
 * properties.
 */
package com.midarex.foodak2020.models.card

import com.squareup.moshi.Json

/**
 * Keys missing from the JSON fall back to these defaults: id 0, everything else null.
 */
data class Card(val id: Long = 0, @Json(name = "card_type") val cardType: String? = null,
                val token: String? = null,
                @Json(name = "last_four_digits") val lastFourDigits: String? = null,
                @Json(name = "expiry_month") val expiryMonth: String? = null,
                @Json(name = "expiry_year") val expiryYear: String? = null)
