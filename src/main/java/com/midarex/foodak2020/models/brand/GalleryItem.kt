package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * One picture of a brand's gallery. Also Serializable: some screens hand the list on as a
 * Serializable extra, others as a Parcelable list.
 */
data class GalleryItem(
    val url: String? = null
) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryItem> = object : Parcelable.Creator<GalleryItem> {
            override fun createFromParcel(parcel: Parcel): GalleryItem = GalleryItem(parcel.readString())

            override fun newArray(size: Int): Array<GalleryItem?> = arrayOfNulls(size)
        }
    }
}
