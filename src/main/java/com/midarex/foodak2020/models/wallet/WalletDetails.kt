/*
 * Models a customer's wallet as read from JSON, tying its balance and active flag to a User.
 */
package com.midarex.foodak2020.models.wallet

import com.midarex.foodak2020.models.user.User
import com.squareup.moshi.Json

data class WalletDetails(
        val id: Long = 0L,
        @Json(name = "balance")
        val walletAmount: Double? = null,
        @Json(name = "active")
        val active: Boolean? = null,
        @Json(name = "customer")
        val customer: User? = null
)
