/*
 * Request body naming one brand, which Moshi sends as brand_id.
 */
package com.midarex.foodak2020.models.favourites

import com.squareup.moshi.Json

data class FavouriteBrandRequestBody(

    @Json(name = "brand_id")
    val brandId: Long

)
