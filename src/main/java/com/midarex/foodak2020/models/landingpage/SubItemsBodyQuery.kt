/*
 * Builds the parameter map for one page of sub-items, adding keys based on the runtime type of
 * sectionData.
 */
package com.midarex.foodak2020.models.landingpage

data class SubItemsBodyQuery(
    private val appetiteId: Long = 0,
    val isRetail : Boolean = false,
    val query : String = "",
    val sectionData: SectionData? = null
) {

    fun getMap(page: Int): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["query"] = query
        // Inside apply, sectionData is this. Three subtypes add their id under one key, a
        // LandingPageFilter adds nothing, and null falls to else.
        sectionData.apply {
            when(this){
                is AroundTheWorld ->{
                    map["cuisine"] = this.id.toString()
                    map["star"] = "true"
                }
                is FindYourAppetite ->{
                    map["appetite"] = this.id.toString()
                }
                is DealsForYou ->{
                    map["deals"] = this.id.toString()
                }
                is LandingPageFilter ->{
                    // filters add no extra parameters
                }
                else -> {
                    map["retail"] = (if(isRetail) 1 else 0).toString()
                    map["appetite"] = appetiteId.toString()
                    map["premium"] = "1"
                }
            }
        }
        return map
    }

}
