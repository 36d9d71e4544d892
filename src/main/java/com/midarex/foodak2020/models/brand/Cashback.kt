/*
 * Cashback offer model mapped from JSON by Moshi that can also be passed in a Parcel.
 * writeToParcel and CREATOR.createFromParcel must stay in step field by field. Each nullable
 * number or boolean is preceded by a 0/1 presence int, strings are written directly, and the
 * rule-range list is written as a presence flag, a count, then each CashbackRuleRanges in its own
 * layout. Reordering or adding a field means editing both methods in the same order.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class Cashback(
    @Json(name ="id") val id : Long? = null,
	@Json(name ="description") val description : String? = null,
	@Json(name ="offline_description") val offlineDescription : String? = null,
	@Json(name ="image_without_text") val imageWithoutText : String? = null,
	@Json(name ="active") val active : Boolean? = null,
	@Json(name ="is_retail") val iisRetail : Boolean? = null,
	@Json(name ="image_ar") val imageAr : String? = null,
	@Json(name ="code") val code : String? = null,
	@Json(name ="image_en") val imageEn : String? = null,
	@Json(name ="is_premium") val isPremium : Boolean? = null,
	@Json(name ="target") val target : String? = null,
	@Json(name ="cashback_rule_ranges") val cashbackRuleRanges : List<CashbackRuleRanges>? = null
):Parcelable {

	// Nullable values are written as a presence flag (0/1) followed by the value
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		val id = this.id
		if (id == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeLong(id)
		}
		parcel.writeString(description)
		parcel.writeString(offlineDescription)
		parcel.writeString(imageWithoutText)
		val active = this.active
		if (active == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			// The boolean goes as an int after the presence flag, so a false active writes 1 then
			// 0.
			parcel.writeInt(if (active) 1 else 0)
		}
		val iisRetail = this.iisRetail
		if (iisRetail == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (iisRetail) 1 else 0)
		}
		parcel.writeString(imageAr)
		parcel.writeString(code)
		parcel.writeString(imageEn)
		val isPremium = this.isPremium
		if (isPremium == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (isPremium) 1 else 0)
		}
		parcel.writeString(target)
		val cashbackRuleRanges = this.cashbackRuleRanges
		if (cashbackRuleRanges == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			// The size goes before the elements so the reader can allocate and loop; a list of two
			// ranges writes 1, 2, then both ranges.
			parcel.writeInt(cashbackRuleRanges.size)
			for (ranges in cashbackRuleRanges) {
				// Each element uses its own layout, which createFromParcel reads back through
				// CashbackRuleRanges.createFromParcel.
				ranges.writeToParcel(parcel, flags)
			}
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Cashback> {
		override fun createFromParcel(parcel: Parcel): Cashback {
			// Reads must mirror the write order exactly, because reading one value out of place
			// shifts every following read.
			val id = if (parcel.readInt() == 0) null else parcel.readLong()
			val description = parcel.readString()
			val offlineDescription = parcel.readString()
			val imageWithoutText = parcel.readString()
			// The first int is the presence flag and the second is the value, and any non-zero
			// value reads as true.
			val active = if (parcel.readInt() == 0) null else parcel.readInt() != 0
			val iisRetail = if (parcel.readInt() == 0) null else parcel.readInt() != 0
			val imageAr = parcel.readString()
			val code = parcel.readString()
			val imageEn = parcel.readString()
			val isPremium = if (parcel.readInt() == 0) null else parcel.readInt() != 0
			val target = parcel.readString()
			var cashbackRuleRanges: ArrayList<CashbackRuleRanges>? = null
			// A zero flag leaves the list null rather than empty, so null and empty lists come
			// back distinct.
			if (parcel.readInt() != 0) {
				val size = parcel.readInt()
				cashbackRuleRanges = ArrayList(size)
				for (i in 0 until size) {
					cashbackRuleRanges.add(CashbackRuleRanges.createFromParcel(parcel))
				}
			}
			return Cashback(id, description, offlineDescription, imageWithoutText, active, iisRetail,
				imageAr, code, imageEn, isPremium, target, cashbackRuleRanges)
		}

		override fun newArray(size: Int): Array<Cashback?> {
			return arrayOfNulls(size)
		}
	}

}
