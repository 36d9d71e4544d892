/*
 * Lists the premium landing page section kinds, each tied to the integer a section's id holds,
 * with a lookup from that integer back to a kind.
 */
package com.midarex.foodak2020.models.premium

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class PremiumLandingPageType(val value: Int) : Parcelable {
    RESTAURANTS_STORIES(1),
    RESTAURANTS_APPETITE_LIST(2),
    RESTAURANTS_BY_COUNTRY_LIST(3),
    RESTAURANTS_VIDEO_SPOTLIGHTS(4),
    RETAIL_STORIES(5),
    RETAIL_APPETITE_LIST(6),
    RETAIL_BY_COUNTRY_LIST(7),
    RETAIL_VIDEO_SPOTLIGHTS(8),
    RESTAURANT_CASHBACK(9),
    RETAIL_CASHBACK(10);

    companion object {
        /**
         * Scans every constant in order; an unmatched value such as 0 or 11 throws
         * NoSuchElementException rather than returning null.
         */
        fun fromInt(value: Int): PremiumLandingPageType {
            return values().first { it.value == value }
        }
    }
}
