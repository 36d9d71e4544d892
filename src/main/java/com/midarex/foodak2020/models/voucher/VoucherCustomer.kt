/*
 * Holds one customer's redemption state for a voucher and parcels it field by field, with
 * createFromParcel reading in the order writeToParcel writes. Nullable booleans and doubles are
 * each preceded by a 0 or 1 presence flag, while the customer goes through readValue and
 * writeValue.
 */
package com.midarex.foodak2020.models.voucher

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.user.User
import com.squareup.moshi.Json

data class VoucherCustomer(
	val id: Long = 0,
	@Json(name = "customer") val customer: User? = null,
	@Json(name = "active") val active: Boolean? = null,
	@Json(name = "is_redeemed") val isRedeemed: Boolean? = null,
	@Json(name = "remaining_amount") val remainingAmount: Double? = null,
	@Json(name = "remaining_percentage") val remainingPercentage: Double? = null
): Parcelable {
	
	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<VoucherCustomer> {
			// Customer is cast to User? after readValue, which resolves its class with this
			// class's loader.
			override fun createFromParcel(parcel: Parcel) = with(parcel) {
				VoucherCustomer(
					readLong(),
					readValue(VoucherCustomer::class.java.classLoader) as User?,
					if (readInt() == 0) null else readInt() != 0,
					if (readInt() == 0) null else readInt() != 0,
					if (readInt() == 0) null else readDouble(),
					if (readInt() == 0) null else readDouble()
				)
			}
			
			override fun newArray(size: Int): Array<VoucherCustomer?> {
				return arrayOfNulls(size)
			}
		}
	}
	
	override fun describeContents() = 0
	override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
		writeLong(id)
		// writeValue stores a type tag with the value, unlike Brand in VoucherBrands, which
		// follows a bare flag and is written inline.
		writeValue(customer)
		active.let {
			if (it == null) writeInt(0)
			else {
				writeInt(1)
				writeInt(if (it) 1 else 0)
			}
		}
		isRedeemed.let {
			if (it == null) writeInt(0)
			else {
				writeInt(1)
				writeInt(if (it) 1 else 0)
			}
		}
		remainingAmount.let {
			if (it == null) writeInt(0)
			else {
				writeInt(1)
				writeDouble(it)
			}
		}
		remainingPercentage.let {
			if (it == null) writeInt(0)
			else {
				writeInt(1)
				writeDouble(it)
			}
		}
	}
}
