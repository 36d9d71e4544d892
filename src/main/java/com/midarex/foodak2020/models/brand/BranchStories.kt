/*
 * Carries a branch's customer image strings and an optional extra-customer count, mapped by Moshi
 * from JSON and sent between Android components as a Parcelable whose write and read orders must
 * match.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class BranchStories(@Json(name = "customer_images")
                                   val customerImages: List<String>? = null,
                                   @Json(name = "more_customers")
                                   val moreCustomers: Int? = null): Parcelable{
    companion object CREATOR : Parcelable.Creator<BranchStories>{
        override fun createFromParcel(parcel: Parcel): BranchStories {
            return BranchStories(
                parcel.createStringArrayList(),
                if(parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<BranchStories?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(customerImages)
        // Presence flag (0 = null), followed by the value when present
        if (moreCustomers == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(moreCustomers)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
