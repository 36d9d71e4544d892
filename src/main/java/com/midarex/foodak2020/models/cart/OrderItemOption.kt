package com.midarex.foodak2020.models.cart

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderItemOption(

    /**
     * @property itemUpgradeId Item Upgrade ID
     */
    @Expose
    @Json(name = "item_upgrade_id")
    val itemUpgradeId: Long = 0,

    /**
     * @property itemUpgradeOptionId Item Upgrade Option ID
     */
    @Expose
    @Json(name = "item_upgrade_option_id")
    val itemUpgradeOptionId: Long = 0

) : Parcelable
