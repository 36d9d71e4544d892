/*
 * Holds one search result decoded by Moshi, pairing a menu item with its brand, branch, category
 * and cuisines, each in English and Arabic. Callers pass a locale string to the get methods, which
 * return the Arabic field only when the locale equals "ar" and the English one otherwise.
 * toBrandObject reuses getBrandName and getBranchName to build a Brand that carries a Branch.
 */
package com.midarex.foodak2020.models.brand

import com.squareup.moshi.Json

/**
 * Every property has a default, so absent JSON keys leave brandId at 0, active at false and the
 * rest null.
 */
data class SearchBrandItem(

    @Json(name = "object_id")
    val id: String ? = null,

    @Json(name = "brand_id")
    val brandId: Long = 0,

    @Json(name = "branch_id")
    val branchId: Long? = null,

    @Json(name = "item_id")
    val itemId: Long? = null,

    @Json(name = "item_image")
    val itemImage: String? = null,

    @Json(name = "item_name_en")
    val itemNameEn: String? = null,

    @Json(name = "item_name_ar")
    val itemNameAr: String? = null,

    @Json(name = "item_price")
    val itemPrice: Double? = null,

    @Json(name = "brand_name_en")
    val brandNameEn: String? = null,

    @Json(name = "brand_name_ar")
    val brandNameAr: String? = null,

    @Json(name = "restaurant_name_en")
    val restaurantNameEn: String? = null,

    @Json(name = "restaurant_name_ar")
    val restaurantNameAr: String? = null,

    @Json(name = "restaurant_logo")
    val restaurantLogo: String? = null,

    @Json(name = "menu_category_en")
    val menuCategoryEn: String? = null,

    @Json(name = "menu_category_ar")
    val menuCategoryAr: String? = null,

    @Json(name = "menu_category_id")
    val menuCategoryId: Long? = null,

    @Json(name = "restaurant_delivery_time")
    val deliveryTime: Double? = null,

    @Json(name = "restaurant_cuisines_en")
    val restaurantCuisinesEn: List<String>? = null,

    @Json(name = "restaurant_cuisines_ar")
    val restaurantCuisinesAr: List<String>? = null,

    val active: Boolean? = false,

    @Json(name = "is_premium")
    val isPremium: Boolean ? = null,

    val status: String ?= null
){
    fun toBrandObject(locale: String): Brand{
        // Only brandId, the localized brand name, restaurantLogo, isPremium and the Branch come
        // from this item; the other arguments are fixed nulls or zeros, and a null branchId
        // becomes 0.
        return Brand(brandId, getBrandName(locale), restaurantLogo,
                null, null,null,
                null,0.0,0,null,isPremium,null,
        Branch(branchId?:0,getBranchName(locale)))
    }

    fun getBrandName(locale: String): String? {
        // The match is exact, so "AR", "ar-EG" or an empty string all fall through to English.
        return if (locale == "ar") {
            brandNameAr
        } else {
            brandNameEn
        }
    }

    fun getBranchName(locale: String): String? {
        return if (locale == "ar") {
            restaurantNameAr
        } else {
            restaurantNameEn
        }
    }

    fun getItemName(locale: String): String? {
        return if (locale == "ar") {
            itemNameAr
        } else {
            itemNameEn
        }
    }

    fun getCategoryName(locale: String): String? {
        return if (locale == "ar") {
            menuCategoryAr
        } else {
            menuCategoryEn
        }
    }

    fun getCuisnines(locale: String): List<String>? {
        return if (locale == "ar") {
            restaurantCuisinesAr
        } else {
            restaurantCuisinesEn
        }
    }

}
