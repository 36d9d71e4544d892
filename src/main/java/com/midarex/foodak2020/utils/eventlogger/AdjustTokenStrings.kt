/*
 * Holds a fixed lookup from analytics event names to their token strings.
 */
package com.midarex.foodak2020.utils.eventlogger

/**
 * Adjust token hashmap
 */
object AdjustTokenStrings {

    /**
     * Keys are exact, case-sensitive event names, and each maps to one opaque token that the code
     * passes along and never reads.
     */
    private val map: HashMap<String, String> = hashMapOf(
                "Department_Viewed" to "bkbeqg",
                "Location_Drawer" to "tbbqvk",
                "Side_Navigation" to "gqvx08",
                "Page_Viewed" to "pplkut",
                "Sub_Template_Visited" to "re6he8",
                "Food_Template_Visited" to "uu05i0",
                "Search_Filter" to "se8v3t",
                "Search_Algolia" to "p828au",
                "Restaurant_Viewed" to "e6bv8k",
                "Search_Restaurant_Items" to "hgzkrz",
                "Restaurant_Possible_Actions" to "pf0rdi",
                "Item_Image_Viewed" to "14op02",
                "Add_To_Cart" to "4zu814",
                "Increase_Decrease_Items" to "qgehib",
                "Item_Customizations" to "9cpbe8",
                "View_Cart" to "ca71bq",
                "Location_Cart" to "aj4pjc",
                "Cart_Actions" to "o4ruy2",
                "Cart_Checkout" to "kze9jj",
                "Change_Number" to "u0513c",
                "Favorites" to "bi32ru",
                "History" to "scuwq1",
                "Address_Book" to "rfc9z7",
                "Contact_Us" to "fm591y",
                "Location_Name" to "z4luw8",

        "Location_Permission_Allow" to "93dsyu",
        "Location_Permission_Deny" to "qqwpcy",

        "Onboarding_Viewed_Next" to "urhqxc",
        "Onboarding_Viewed_Get_Started" to "aiq5tq",
        "Onboarding_Viewed_Skip" to "tn4z2b",

        "App_Launches" to "n37tbb"
    )

    /**
     * Returns null for any event name not in the table, so callers must handle missing tokens. A
     * typo or a change of case, such as "add_to_cart" instead of "Add_To_Cart", gives null.
     */
    fun get(eventName: String): String? {
        return map[eventName]
    }
}
