/*
 * Holds one brand decoded from JSON by Moshi, with snake_case keys mapped through @Json, and lets
 * it be passed between Android components as a Parcelable. writeToParcel writes every field in
 * constructor order, and CREATOR.createFromParcel reads them back in that same order. The two must
 * change together whenever a field is added, removed or reordered. Nested Branch, GalleryItem,
 * PromoCode and Cashback values are written by their own writeToParcel and read by their own
 * creators from the same parcel.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.promocode.PromoCode
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

/**
 * Every property has a default, so a JSON object missing a key still decodes. Non-null primitives
 * fall back to 0, 0.0 or false, and the rest become null.
 */
data class Brand(
    val id: Long = 0,
    @Json(name = "name_en") val nameEn: String? = null,
    @Json(name = "name_ar") val nameAr: String? = null,
    val name: String? = null,
    val logo: String? = null,
    @Json(name = "default_picture") val defaultPicture: String? = null,
    @Json(name = "cuisine_name") val cuisineName: String? = null,
    val rate: Double = 0.0,
    @Json(name = "rate_count") val rateCount: Int = 0,
    @Json(name = "featured_as") val featuredAs: List<String>? = null,
    @Json(name = "is_premium") val isPremium: Boolean? = null,
    @Json(name = "is_retail") val isRetail: Boolean? = null,
    @Json(name = "nearest_branch") val nearestBranch: Branch? = null,
    val gallery: List<GalleryItem>? = null,
    @Json(name = "is_favorite") val isFavorite: Boolean = false,
    val cash: Boolean = false,
    val card: Boolean = false,
    @Json(name = "debit_card") val debitCard: Boolean = false,
    @Json(name = "skip_cash") val skipCash: Boolean = false,
    @Json(name = "featured_promo_code") val featuredPromoCode: PromoCode? = null,
    val cashback: Cashback? = null,
    @Json(name = "delivery_zone_matchable") val isDeliveryZone: Boolean = false
) : Parcelable {

    /**
     * Nullable Booleans and objects get a leading int flag, 1 if present and 0 if null, followed
     * by the value only when present. For example, isPremium = true writes 1 then 1, while null
     * writes a single 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(nameEn)
        out.writeString(nameAr)
        out.writeString(name)
        out.writeString(logo)
        out.writeString(defaultPicture)
        out.writeString(cuisineName)
        out.writeDouble(rate)
        out.writeInt(rateCount)
        // writeStringList handles a null list itself, so no flag is written here and
        // createStringArrayList returns null again.
        out.writeStringList(featuredAs)
        out.writeInt(if (isPremium == null) 0 else 1)
        if (isPremium != null) out.writeInt(if (isPremium) 1 else 0)
        out.writeInt(if (isRetail == null) 0 else 1)
        if (isRetail != null) out.writeInt(if (isRetail) 1 else 0)
        out.writeInt(if (nearestBranch == null) 0 else 1)
        nearestBranch?.writeToParcel(out, flags)
        out.writeInt(if (gallery == null) 0 else 1)
        // The list is written as a flag, then its size, then each item, which matches the reader
        // reading the size once before it loops.
        if (gallery != null) {
            out.writeInt(gallery.size)
            gallery.forEach { it.writeToParcel(out, flags) }
        }
        out.writeInt(if (isFavorite) 1 else 0)
        out.writeInt(if (cash) 1 else 0)
        out.writeInt(if (card) 1 else 0)
        out.writeInt(if (debitCard) 1 else 0)
        out.writeInt(if (skipCash) 1 else 0)
        out.writeInt(if (featuredPromoCode == null) 0 else 1)
        featuredPromoCode?.writeToParcel(out, flags)
        out.writeInt(if (cashback == null) 0 else 1)
        cashback?.writeToParcel(out, flags)
        out.writeInt(if (isDeliveryZone) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Any locale other than exactly "ar" picks the English name, and the result may be null even
     * when the plain name field is set.
     */
    fun getBrandName(locale: String): String? {
        return if (locale == "ar") nameAr else nameEn
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Brand> {
            // Arguments are positional and each read consumes the parcel in turn, so this order
            // must stay identical to the writes in writeToParcel.
            override fun createFromParcel(parcel: Parcel): Brand {
                // Nullable values are preceded by a presence flag (0 = null)
                return Brand(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readInt(),
                    parcel.createStringArrayList(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readInt().let { if (it == 0) null else Branch.CREATOR.createFromParcel(parcel) },
                    if (parcel.readInt() == 0) null
                    else ArrayList<GalleryItem>().apply { for (i in 0..<parcel.readInt()) add(GalleryItem.CREATOR.createFromParcel(parcel)) },
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt().let { if (it == 0) null else parcelableCreator<PromoCode>().createFromParcel(parcel) },
                    parcel.readInt().let { if (it == 0) null else Cashback.CREATOR.createFromParcel(parcel) },
                    parcel.readInt() != 0
                )
            }

            // Used when unparcelling arrays, and every slot starts as null.
            override fun newArray(size: Int): Array<Brand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
