/*
 * Upgrade choice for a story item: its option group, chosen option and price, read from snake_case
 * JSON keys and made Parcelable by @Parcelize.
 */
package com.midarex.foodak2020.models.foodershub.stories

import android.os.Parcelable

import com.midarex.foodak2020.models.brand.MenuOption
import com.midarex.foodak2020.models.brand.MenuOptionGroup
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class ItemOptions(
    val id: Long = 0,
    @Json(name = "upgrade_option")
    val upgradeOption: MenuOptionGroup? = null,
    @Json(name = "upgrade_item_option")
    val upgradeItemOption: MenuOption? = null,
    @Json(name = "option_price")
    val optionPrice: Double = 0.0
) :
    Parcelable
