/*
 * Carries one chosen upgrade option of an order item, read from JSON by Moshi and passed between
 * Android components as a Parcelable. writeToParcel flattens the fields into a Parcel, and CREATOR
 * rebuilds them in the same order, so any change to one must be made in the other.
 */
package com.midarex.foodak2020.models.order

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.brand.MenuOption
import com.midarex.foodak2020.models.brand.MenuOptionGroup
import com.squareup.moshi.Json

data class OrderItemOption(
    val id: Long = 0,
    @Json(name = "upgrade_option")
    val upgradeOption: MenuOptionGroup? = null,
    @Json(name = "upgrade_item_option")
    val upgradeItemOption: MenuOption? = null,
    @Json(name = "option_price")
    val optionPrice: Double = 0.0
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        // Each nullable nested object is preceded by an int flag: 0 means absent, and 1 means its
        // own fields follow. The creator reads this flag to decide whether to parse them.
        if (upgradeOption == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            upgradeOption.writeToParcel(out, flags)
        }
        if (upgradeItemOption == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            upgradeItemOption.writeToParcel(out, flags)
        }
        out.writeDouble(optionPrice)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderItemOption> =
            object : Parcelable.Creator<OrderItemOption> {
                override fun createFromParcel(parcel: Parcel): OrderItemOption {
                    // Named arguments are evaluated in the order written, which matches the write
                    // order. For a null group and a present option, the reads are long, int 0, int
                    // 1, the option's fields, then the double.
                    return OrderItemOption(
                        id = parcel.readLong(),
                        upgradeOption = if (parcel.readInt() == 0) null else MenuOptionGroup.CREATOR.createFromParcel(
                            parcel
                        ),
                        upgradeItemOption = if (parcel.readInt() == 0) null else MenuOption.CREATOR.createFromParcel(
                            parcel
                        ),
                        optionPrice = parcel.readDouble()
                    )
                }

                override fun newArray(size: Int): Array<OrderItemOption?> = arrayOfNulls(size)
            }
    }
}
