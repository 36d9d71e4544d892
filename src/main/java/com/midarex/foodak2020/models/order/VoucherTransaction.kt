/*
 * Holds one voucher transaction parsed from JSON and lets it travel between Android components as
 * a Parcelable. writeToParcel and CREATOR share one field order: id, amount, date string, then a
 * presence flag and the nested voucher.
 */
package com.midarex.foodak2020.models.order

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.voucher.Voucher
import com.squareup.moshi.Json

data class VoucherTransaction(
    val id: Long = 0,
    val amount: Double = 0.0,
    @Json(name = "transaction_date")
    val transactionDate: String? = null,
    val voucher: Voucher? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeDouble(amount)
        out.writeString(transactionDate)
        // An int flag of 0 marks a missing voucher, so no voucher fields follow; 1 means the
        // voucher's own fields come next.
        if (voucher == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            voucher.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoucherTransaction> =
            object : Parcelable.Creator<VoucherTransaction> {
                override fun createFromParcel(parcel: Parcel): VoucherTransaction {
                    // Reads follow the writes in argument order. The date may come back null,
                    // because Parcel.writeString accepts null and readString returns it.
                    return VoucherTransaction(
                        id = parcel.readLong(),
                        amount = parcel.readDouble(),
                        transactionDate = parcel.readString(),
                        voucher = if (parcel.readInt() == 0) null else Voucher.CREATOR.createFromParcel(
                            parcel
                        )
                    )
                }

                override fun newArray(size: Int): Array<VoucherTransaction?> = arrayOfNulls(size)
            }
    }
}
