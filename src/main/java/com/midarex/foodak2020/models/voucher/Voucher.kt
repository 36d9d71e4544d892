/*
 * Models a voucher parsed from JSON with Moshi field names and passed between Android components
 * as a Parcelable. The companion CREATOR rebuilds an instance by reading the parcel in the exact
 * order writeToParcel writes it. It hands the nested brand and customer lists to the CREATORs of
 * VoucherBrands and VoucherCustomer. The amount property prefers the first customer's remaining
 * amount, so a remaining amount of 0.0 with value 25.0 yields 25.0.
 */
package com.midarex.foodak2020.models.voucher

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Every parameter has a default, so a JSON object missing any field still builds; id has no Json
 * annotation and is matched by its property name.
 */
data class Voucher(
	val id: Long = 0,
	@Json(name = "target") val target: String? = null,
	@Json(name = "name") val name: String? = null,
	@Json(name = "description") val description: String? = null,
	@Json(name = "offline_description") val offlineDescription: String? = null,
	@Json(name = "active") val active: Boolean? = null,
	@Json(name = "all_brands") val allBrands: Boolean = false,
	@Json(name = "liability") val liability: String? = null,
	@Json(name = "value") val value: Double? = null,
	@Json(name = "percentage") val percentage: Double? = null,
	@Json(name = "expiry_date") val expiryDate: String? = null,
	@Json(name = "voucher_brands") val voucherBrands: List<VoucherBrands>? = null,
	@Json(name = "voucher_customers") val voucherCustomers: List<VoucherCustomer>? = null
): Parcelable {
	
	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<Voucher> {
			// A leading int of 0 marks a null nullable field; for active the first readInt is that
			// flag and the second is the value.
			override fun createFromParcel(parcel: Parcel) = with(parcel) {
				Voucher(
					readLong(),
					readString(),
					readString(),
					readString(),
					readString(),
					if (readInt() == 0) null else readInt() != 0,
					readInt() != 0,
					readString(),
					if (readInt() == 0) null else readDouble(),
					if (readInt() == 0) null else readDouble(),
					readString(),
					if (readInt() == 0) null else ArrayList<VoucherBrands>().apply {
						repeat(readInt()) { add(VoucherBrands.CREATOR.createFromParcel(parcel)) }
					},
					if (readInt() == 0) null else ArrayList<VoucherCustomer>().apply {
						repeat(readInt()) { add(VoucherCustomer.CREATOR.createFromParcel(parcel)) }
					}
				)
			}
			
			override fun newArray(size: Int): Array<Voucher?> {
				return arrayOfNulls(size)
			}
		}
	}
	
	// Remaining amount of the first customer entry when positive, otherwise the voucher value
	val amount: Double
		get() = (voucherCustomers?.firstOrNull()?.remainingAmount ?: 0.0).let { if (it > 0.0) it else value ?: 0.0 }
	
	override fun describeContents() = 0
	override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
		writeLong(id)
		writeString(target)
		writeString(name)
		writeString(description)
		writeString(offlineDescription)
		// A nullable Boolean takes two ints, so false writes 1 then 0 and null writes only 0.
		active.let {
			if (it == null) writeInt(0)
			else {
				writeInt(1)
				writeInt(if (it) 1 else 0)
			}
		}
		writeInt(if (allBrands) 1 else 0)
		writeString(liability)
		value.let {
			if (it == null) writeInt(0)
			else {
				writeInt(1)
				writeDouble(it)
			}
		}
		percentage.let {
			if (it == null) writeInt(0)
			else {
				writeInt(1)
				writeDouble(it)
			}
		}
		writeString(expiryDate)
		// Lists write a flag, then the size, then each element inline; an empty list writes 1 then
		// 0 and reads back as empty, not null.
		voucherBrands.let {
			if (it == null) writeInt(0)
			else {
				writeInt(1)
				writeInt(it.size)
				it.forEach { it0 -> it0.writeToParcel(this, flags) }
			}
		}
		voucherCustomers.let {
			if (it == null) writeInt(0)
			else {
				writeInt(1)
				writeInt(it.size)
				it.forEach { it0 -> it0.writeToParcel(this, flags) }
			}
		}
	}
}
