/*
 * Holds one menu item read from snake_case JSON keys through Moshi @Json names. It can be passed
 * between Android components through the Parcelable code that @Parcelize generates.
 */
package com.midarex.foodak2020.models.foodershub.stories

import android.os.Parcelable

import com.midarex.foodak2020.models.brand.Extra
import com.midarex.foodak2020.models.brand.Ingredient
import com.midarex.foodak2020.models.brand.MenuOptionGroup
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class Item(
    val id: Long = 0,
    @Json(name = "brand_id")
    val brandId: Long = 0,
    @Json(name = "branch_id")
    val branchId: Long? = null,
    val name: String? = null,
    val description: String? = null,
    val price: Double = 0.0,
    val image: String? = null,
    @Json(name = "image_base64")
    val imageBase64: String? = null,
    val distance: Double = 0.0,
    @Json(name = "brand_name")
    val brandName: String? = null,
    val cuisine: String? = null,
    val plu: String? = null,
    val star: Boolean = false,
    val customizable: Boolean = false,
    val box_item: Boolean = false,
    val suggested: Boolean = false,
    val options: List<MenuOptionGroup>? = null,
    val extras: List<Extra>? = null,
    val ingredients: List<Ingredient>? = null
) : Parcelable
