/*
 * Describes one wallet movement parsed from JSON and, through @Parcelize, writable to an Android
 * Parcel.
 */
package com.midarex.foodak2020.models.wallet

import android.os.Parcelable
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.order.OrderDetails
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class WalletTransaction(
        val id: Long = 0L,
        @Json(name = "transaction_type")
        val transactionType: String? = null,
        @Json(name = "transaction_date")
        val transactionDate: String? = null,
        @Json(name = "debited_amount")
        val debitedAmount: Double? = null,
        @Json(name = "credited_amount")
        val creditedAmount: Double? = null,
        @Json(name = "order")
        val order: OrderDetails? = null,
        @Json(name = "reason")
        val reason: String? = null,
        @Json(name = "notification")
        val notification: String? = null,
        val brand: Brand?= null
) : Parcelable
