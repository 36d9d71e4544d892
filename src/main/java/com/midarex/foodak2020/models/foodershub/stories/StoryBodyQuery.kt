/*
 * Turns a story query's flags, optional ids and landing-page section into string request
 * parameters for one page. Only getMap reads the private fields. When sectionData is one of three
 * known section types, that section's id replaces every explicit filter id.
 */
package com.midarex.foodak2020.models.foodershub.stories

import com.midarex.foodak2020.models.landingpage.AroundTheWorld
import com.midarex.foodak2020.models.landingpage.DealsForYou
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.landingpage.FindYourAppetite
import com.midarex.foodak2020.models.landingpage.SectionData

data class StoryBodyQuery(
    private val isPremium: Boolean = false,
    private val isItem: Boolean = false,
    private val filterType: FilterType? = null,
    private val appetiteId: Long? = null,
    private val cuisineId: Long? = null,
    private val brandId: Long? = null,
    private val branchId: Long? = null,
    private val restaurantBannerId: Long? = null,
    val isRetail: Boolean = false,
    val sectionData: SectionData? = null
) {

    /**
     * Each call builds a new map, and null ids are left out rather than sent empty.
     */
    fun getMap(page: Int): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        // premium and retail are sent as 1 or 0, while item is sent as true or false; for example,
        // page 2 with isPremium alone set gives page=2, premium=1, retail=0, item=false.
        map["premium"] = (if (isPremium) 1 else 0).toString()
        map["retail"] = (if (isRetail) 1 else 0).toString()
        map["item"] = isItem.toString()
        // Explicit filters apply only when no known landing-page section is set
        if (sectionData !is AroundTheWorld && sectionData !is FindYourAppetite && sectionData !is DealsForYou) {
            if (cuisineId != null)
                // Here the cuisine id goes under the key country, while the AroundTheWorld arm
                // uses cuisine.
                map["country"] = cuisineId.toString()
            if (appetiteId != null)
                map["appetite"] = appetiteId.toString()
            if (filterType != null)
                // The filter's value is sent, not its name.
                map["filter"] = filterType.value.toString()
            if (brandId != null)
                map["brand"] = brandId.toString()
            if (branchId != null)
                map["branch"] = branchId.toString()
            if (restaurantBannerId != null)
                map["restaurant_banner"] = restaurantBannerId.toString()
        } else {
            // Every sectionData reaching here matches exactly one arm below.
            when (sectionData) {
                is AroundTheWorld -> {
                    map["cuisine"] = sectionData.id.toString()
                    // AroundTheWorld also adds star=true.
                    map["star"] = "true"

                }
                is FindYourAppetite -> {
                    map["appetite"] = sectionData.id.toString()

                }
                is DealsForYou -> {
                    map["deals"] = sectionData.id.toString()

                }
            }

        }
        return map
    }
}
