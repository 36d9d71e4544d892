/*
 * Parcelable model of one premium landing page section, whose private id is turned into a section
 * kind by the type property.
 */
package com.midarex.foodak2020.models.premium

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class PremiumLandingPageSection(
    private val id: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val active: Boolean = false,
    @Json(name = "name_en") val nameEn: String? = null,
    val sequence: Int = 0,
) : Parcelable {

    /**
     * Throws when id has no matching kind, including the default 0.
     */
    val type: PremiumLandingPageType
        get() {
            return PremiumLandingPageType.fromInt(id)
        }
}
