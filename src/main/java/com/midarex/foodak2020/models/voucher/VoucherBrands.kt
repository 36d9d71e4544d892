/*
 * Links a voucher to one brand and parcels it as an id followed by an optional Brand, written
 * inline after a presence flag.
 */
package com.midarex.foodak2020.models.voucher

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.brand.Brand
import com.squareup.moshi.Json

data class VoucherBrands(
	val id: Long = 0,
	@Json(name = "brand") val brand: Brand? = null
): Parcelable {
	
	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<VoucherBrands> {
			// The flag read after id chooses between null and a Brand decoded by Brand.CREATOR
			// from the same parcel.
			override fun createFromParcel(parcel: Parcel) = with(parcel) {
				VoucherBrands(
					readLong(),
					if (readInt() == 0) null else Brand.CREATOR.createFromParcel(this)
				)
			}
			
			override fun newArray(size: Int): Array<VoucherBrands?> {
				return arrayOfNulls(size)
			}
		}
	}
	
	override fun describeContents() = 0
	override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
		writeLong(id)
		brand.let {
			if (it == null) writeInt(0)
			else {
				writeInt(1)
				it.writeToParcel(this, flags)
			}
		}
	}
}
