/*
 * Reads an incoming URI once, at construction. Its lowercased host selects a DeepLink page, and
 * the optional id, premium, retail, name and image query parameters are stored in dataMap as Long,
 * Boolean or String values; absent parameters are left out.
 */
package com.midarex.foodak2020.utils

import android.net.Uri
import java.util.Locale

class DeepLinksHandler(data: Uri) {

    val destination : DeepLink?
    val dataMap = HashMap<String, Any>()

    init {
        // A URI without a host throws here; an unknown host leaves destination null.
        destination = DeepLink.getLink(data.host!!.toLowerCase(Locale.getDefault()))

        // A non-numeric id throws NumberFormatException out of the constructor.
        data.getQueryParameter("id")?.let { id ->
            dataMap["id"] = id.toLong()
        }

        // Only "true", in any letter case, gives true; every other value is stored as false.
        data.getQueryParameter("premium")?.let { premium ->
            dataMap["premium"] = premium.toBoolean()
        }

        data.getQueryParameter("retail")?.let { premium ->
            dataMap["retail"] = premium.toBoolean()
        }

        data.getQueryParameter("name")?.let { name ->
            dataMap["name"] = name
        }
        
        data.getQueryParameter("image")?.let { image ->
            dataMap["image"] = image
        }
    }

    enum class DeepLink(val page: String) {
        FOOD_LANDING("home"),
        PREMIUM_LANDING("premium"),
        PICKUP("pickup"),
        CAKES("cakes"),
        HISTORY("history"),
        FOODERS_HUB("foodershub"),
        SIGN_IN("signin"),
        RESTAURANT("restaurant"),
        TASTE_FROM_AROUND_THE_WORLD("tastefromtheworld"),
        FIND_YOUR_APPETITE("appetite"),
        DEALS("deals"),
        PREMIUM_FIND_YOUR_APPETITE("premium-appetite"),
        PREMIUM_SELECTION("premium-selection"),
        STORY("story");

        companion object{

            fun getLink(page: String) : DeepLink? {
                return values().firstOrNull { it.page == page }
            }
        }
    }
}
