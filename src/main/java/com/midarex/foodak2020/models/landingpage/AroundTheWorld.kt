/*
 * Landing-page section carrying two images and a Cuisine list, and filling SectionData's shared
 * id, name, nameEn, active, sequence and landingPage properties through @Json-mapped constructor
 * parameters.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcelable
import com.midarex.foodak2020.models.filters.Cuisine
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class AroundTheWorld(val image: String? = null,
                          @Json(name = "image_without_text") val imageWithoutText: String? = null,
                          val cuisines: List<Cuisine>? = null,
                          override var id: Long = 0,
                          override var name: String? = null,
                          @Json(name = "name_en")
                          override var nameEn: String? = null,
                          override val active: Boolean = false,
                          override val sequence: Int = 0,
                          @Json(name = "landing_page")
                          override val landingPage: LandingPageSection? = null)
    : SectionData(), Parcelable
