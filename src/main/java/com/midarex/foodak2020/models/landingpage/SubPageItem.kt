/*
 * Holds one landing sub page item parsed by Moshi, mapping snake_case brand and branch keys, and
 * builds a Brand from its brand fields.
 */
package com.midarex.foodak2020.models.landingpage

import com.midarex.foodak2020.models.brand.Brand
import com.squareup.moshi.Json

data class SubPageItem(
        val id: Long = 0,
        val name: String? = null,
        val description: String? = null,
        val image: String? = null,
        val price: Double? = null,
        val star: Boolean = false,
        @Json(name = "brand_id")
        val brandId: Long? = null,
        @Json(name = "brand_name")
        val brandName: String? = null,
        @Json(name = "brand_image")
        val brandImage: String? = null,
        @Json(name = "branch_id")
        val branchId: Long? = null) {

    fun toBrandObject(): Brand {
        // A missing brand id becomes 0L, and the brand image is passed as the logo.
        return Brand(brandId ?: 0L, brandName, logo = brandImage)
    }
}
