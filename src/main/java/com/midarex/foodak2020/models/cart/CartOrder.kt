/*
 * Holds an order built from the cart as a data class for Moshi, whose @Json names map the
 * properties to snake_case keys. Every field has a default, so an empty order can be created and
 * then filled in step by step.
 */
package com.midarex.foodak2020.models.cart

import com.squareup.moshi.Json
import org.joda.time.DateTime

/**
 * Only brand is fixed at construction; all other fields are mutable. Nothing here derives
 * totalPrice from price, deliveryFees or discountValue. cardId is written under the key
 * use_existing_card.
 */
data class CartOrder(
    val brand: Long = 0L,
    var branch: Long = 0L,
    var address: Long? = null,
    @Json(name = "order_id")
    var orderId: Long? = null,
    var type: CartOrderType? = null,
    @Json(name = "payment_method_type")
    var paymentMethodType: PaymentMethod? = null,
    @Json(name = "special_instructions")
    var specialInstructions: String? = null,
    @Json(name = "driver_instructions")
    var driverInstructions: String? = null,
    @Json(name = "restaurant_instructions")
    var restaurantInstructions: String? = null,
    var price: Double = 0.0,
    @Json(name = "delivery_fees")
    var deliveryFees: Double = 0.0,
    @Json(name = "discount_value")
    var discountValue: Double = 0.0,
    @Json(name = "total_price")
    var totalPrice: Double = 0.0,
    @Json(name = "scheduled_at")
    var scheduledAt: DateTime? = null,
    @Json(name = "pickup_time")
    var pickupTime: DateTime? = null,
    @Json(name = "delivery_time")
    var deliveryTime: DateTime? = null,
    @Json(name = "order_instruction")
    var orderInstruction: String? = null,
    @Json(name = "ip_address")
    var ipAddress: String? = null,
    @Json(name = "use_existing_card")
    var cardId: Long? = null,
    @Json(name = "promo_code_id")
    var promoCodeId: String? = null,
    @Json(name = "story_id")
    var storyId: Long? = null,
    @Json(name = "deduct_from_wallet")
    var deductFromWallet: Boolean? = null,
    @Json(name = "remaining_voucher_amount")
    var remainingVoucherAmount: Double? = null,
    @Json(name = "voucher_id")
    var voucherId: Long? = null,

    var items: ArrayList<OrderItem> = ArrayList(),
)
