/*
 * Landing-page card for one brand: the brand_* and cuisine_name JSON keys fill BrandSectionItem's
 * abstract brand fields, which toBrandObject turns into a Brand, while the remaining overrides are
 * inherited through BrandSectionItem.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class BrandCard(@Json(name = "brand_id") override val brandId: Long = 0,
                     @Json(name = "brand_name") override val brandName: String? = null,
                     @Json(name = "brand_image") override val brandImage: String? = null,
                     @Json(name = "brand_logo") override val brandLogo: String? = null,
                     @Json(name = "cuisine_name") override val cuisineName: String? = null,
                     override val id: Long = 0,
                     override val name: String? = null,
                     @Json(name = "name_en")
                     override val nameEn: String? = null,
                     override val active: Boolean = false,
                     override val sequence: Int = 0,
                     @Json(name = "landing_page")
                     override val landingPage: LandingPageSection? = null)
    : BrandSectionItem(), Parcelable
