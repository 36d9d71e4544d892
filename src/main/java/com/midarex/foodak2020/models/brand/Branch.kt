package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * A brand's branch as the brand endpoints send it (Brand.nearestBranch). Times are in minutes.
 * statusOnApp is a var: the cart copies a picked takeaway branch's status into it.
 */
data class Branch(
    val id: Long = 0,
    val name: String? = null,
    val type: OrderType? = null,
    @Json(name = "status_on_app") var statusOnApp: String? = null,
    @Json(name = "opening_hours") val openingHours: List<OpeningHours>? = null,
    @Json(name = "delivery_fees") val deliveryFees: Double? = null,
    @Json(name = "delivery_time") val deliveryTime: Long? = null,
    @Json(name = "delivery_time_from") val deliveryTimeFrom: Long? = null,
    @Json(name = "delivery_time_to") val deliveryTimeTo: Long? = null,
    @Json(name = "minimum_charge") val minimumCharge: Double? = null,
    val menu: List<MenuCategory>? = null,
    @Json(name = "preparation_time") val preparationTime: PreparationTime? = null,
    val contacts: List<Contact>? = null,
    @Json(name = "branch_stories") val branchStories: BranchStories? = null,
    val address: String? = null,
    val lat: Double? = null,
    val lng: Double? = null
) : Parcelable {

    /**
     * A phone contact of the branch; the call button dials "+countryCode" then phoneNumber.
     */
    data class Contact(
        @Json(name = "phone_number") val phoneNumber: String? = null,
        @Json(name = "country_code") val countryCode: String? = null
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(phoneNumber)
            parcel.writeString(countryCode)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Contact> {
            override fun createFromParcel(parcel: Parcel): Contact =
                Contact(parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<Contact?> = arrayOfNulls(size)
        }
    }

    /**
     * Field order here is the wire format; createFromParcel reads the constructor arguments in
     * this order. Nullable values get a presence flag (0 = null) first; lists a flag, then size
     * and items.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
        out.writeString(type?.name)
        out.writeString(statusOnApp)
        writeList(out, flags, openingHours)
        out.writeValue(deliveryFees)
        out.writeValue(deliveryTime)
        out.writeValue(deliveryTimeFrom)
        out.writeValue(deliveryTimeTo)
        out.writeValue(minimumCharge)
        writeList(out, flags, menu)
        out.writeInt(if (preparationTime == null) 0 else 1)
        preparationTime?.writeToParcel(out, flags)
        writeList(out, flags, contacts)
        out.writeInt(if (branchStories == null) 0 else 1)
        branchStories?.writeToParcel(out, flags)
        out.writeString(address)
        out.writeValue(lat)
        out.writeValue(lng)
    }

    private fun writeList(out: Parcel, flags: Int, list: List<Parcelable>?) {
        out.writeInt(if (list == null) 0 else 1)
        if (list != null) {
            out.writeInt(list.size)
            list.forEach { it.writeToParcel(out, flags) }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        private fun <T> readList(parcel: Parcel, creator: Parcelable.Creator<T>): List<T>? =
            if (parcel.readInt() == 0) null
            else MutableList(parcel.readInt()) { creator.createFromParcel(parcel) }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Branch> {
            override fun createFromParcel(parcel: Parcel): Branch {
                val loader = Branch::class.java.classLoader
                return Branch(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString()?.let { OrderType.valueOf(it) },
                    parcel.readString(),
                    readList(parcel, OpeningHours.CREATOR),
                    parcel.readValue(loader) as Double?,
                    parcel.readValue(loader) as Long?,
                    parcel.readValue(loader) as Long?,
                    parcel.readValue(loader) as Long?,
                    parcel.readValue(loader) as Double?,
                    readList(parcel, MenuCategory.CREATOR),
                    if (parcel.readInt() == 0) null else PreparationTime.CREATOR.createFromParcel(parcel),
                    readList(parcel, Contact.CREATOR),
                    if (parcel.readInt() == 0) null else BranchStories.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readValue(loader) as Double?,
                    parcel.readValue(loader) as Double?
                )
            }

            override fun newArray(size: Int): Array<Branch?> = arrayOfNulls(size)
        }
    }
}
