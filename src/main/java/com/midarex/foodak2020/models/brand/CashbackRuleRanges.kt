/*
 * Cashback rule range mapped from JSON by Moshi, holding min, max and earned amounts and a
 * liability string, and carried in a Parcel as an element of Cashback's rule-range list. Each of
 * its four nullable longs is written as a 0/1 presence int followed by the value, then the
 * liability string. createFromParcel reads them back in that same order.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class CashbackRuleRanges(
    @Json(name ="id") val id : Long? = null,
	@Json(name ="min") val min : Long? = null,
	@Json(name ="earned") val earned : Long? = null,
	@Json(name ="max") val max : Long? = null,
	@Json(name ="liability") val liability : String? = null
):Parcelable
{

	// Nullable values are written as a presence flag (0/1) followed by the value
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		val id = this.id
		if (id == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeLong(id)
		}
		val min = this.min
		if (min == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeLong(min)
		}
		val earned = this.earned
		if (earned == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeLong(earned)
		}
		val max = this.max
		if (max == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeLong(max)
		}
		parcel.writeString(liability)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<CashbackRuleRanges> {
		override fun createFromParcel(parcel: Parcel): CashbackRuleRanges {
			// Constructor arguments are evaluated left to right, so the four reads land on id,
			// min, earned and max in write order; a null min reads flag 0 and consumes no long.
			return CashbackRuleRanges(
				if (parcel.readInt() == 0) null else parcel.readLong(),
				if (parcel.readInt() == 0) null else parcel.readLong(),
				if (parcel.readInt() == 0) null else parcel.readLong(),
				if (parcel.readInt() == 0) null else parcel.readLong(),
				parcel.readString())
		}

		override fun newArray(size: Int): Array<CashbackRuleRanges?> {
			return arrayOfNulls(size)
		}
	}

}
