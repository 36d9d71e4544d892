/*
 * Payment options; Moshi reads and writes each constant by its @Json name, e.g. DEBIT_CARD as
 * "debit_card".
 */
package com.midarex.foodak2020.models.cart

import com.squareup.moshi.Json

enum class PaymentMethod
{
    @Json(name = "cash")
    CASH,

    @Json(name = "card")
    CARD,

    @Json(name = "debit_card")
    DEBIT_CARD,

    @Json(name = "skip_cash")
    SKIP_CASH,

    @Json(name = "cash_and_card")
    CASH_AND_CARD,

    @Json(name = "voucher")
    VOUCHER,

    @Json(name = "wallet")
    WALLET
}
