/*
 * Builds the string-keyed request parameter map for a paged brand query from an optional filter,
 * cuisine id and banner id, plus retail and premium flags and search text.
 */
package com.midarex.foodak2020.models.brand

import com.midarex.foodak2020.models.landingpage.FilterType

data class BrandsBodyQuery(
    val filterType: FilterType? = null,
    private val cuisineId: Long? = null,
    private val restaurantBannerId: Long? = null,
    val isRetail: Boolean = false,
    val isPremium: Boolean = false,
    val query: String = ""
) {
    /**
     * Null filterType, cuisineId or restaurantBannerId leave their keys out entirely, while query
     * is always sent, even when empty; for example, page 3 with isRetail true gives page=3,
     * query=, retail=1, isRetail=true, isPremium=false.
     */
    fun getMap(page: Int): HashMap<String, String> {

        val paramRequest: HashMap<String, String> = HashMap()
        paramRequest["page"] = page.toString()
        filterType?.let {
            paramRequest["filter"] = filterType.value.toString()
        }
        paramRequest["query"] = query
        // The retail setting goes out twice, once as 1/0 under "retail" and once as true/false
        // under "isRetail".
        paramRequest["retail"] = if (isRetail) "1" else "0"
        paramRequest["isRetail"] = if (isRetail) "true" else "false"
        paramRequest["isPremium"] = if (isPremium) "true" else "false"
        cuisineId?.let {
            // The cuisine id is sent under the key "country".
            paramRequest["country"] = cuisineId.toString()
        }
        restaurantBannerId?.let {
            paramRequest["restaurant_banner"] = restaurantBannerId.toString()
        }
        return paramRequest
    }

}
