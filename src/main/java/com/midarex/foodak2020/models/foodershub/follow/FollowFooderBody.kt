/*
 * Holds a customer's id with follower and following counts, read from snake_case JSON keys through
 * Moshi's Json names, and flattens them into a Parcel as a long followed by two ints. The creator
 * reads those three values back in the same order, so both sides must change together.
 */
package com.midarex.foodak2020.models.foodershub.follow

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class FollowFooderBody(
    @Json(name = "customer_id") val customerId: Long = 0L,
    @Json(name = "follower_count") val followerCount: Int = 0,
    @Json(name = "following_count") val followingCount: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(customerId)
        parcel.writeInt(followerCount)
        parcel.writeInt(followingCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FollowFooderBody> {
        override fun createFromParcel(parcel: Parcel): FollowFooderBody {
            return FollowFooderBody(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<FollowFooderBody?> {
            return arrayOfNulls(size)
        }
    }
}
