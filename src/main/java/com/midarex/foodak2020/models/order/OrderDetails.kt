/*
 * OrderDetails holds one order as Moshi decodes it from JSON, with each @Json name mapping a
 * snake_case key to a property, and lets the order travel between Android components as a
 * Parcelable. writeToParcel writes the fields one after another in constructor order, and
 * CREATOR.createFromParcel reads them back in that same order into positional constructor
 * arguments. Both sides must agree on the position and encoding of every field, so adding or
 * moving a field means editing both places at the same spot. Enums travel as their constant names,
 * and nested Brand, Voucher, item and transaction objects use their own writeToParcel and CREATOR.
 */
package com.midarex.foodak2020.models.order

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.cart.PaymentMethod
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.models.wallet.WalletTransaction
import com.squareup.moshi.Json
import org.joda.time.DateTime
import kotlinx.parcelize.parcelableCreator

/**
 * The four money fields default to 0.0 but stay nullable, and items defaults to an empty mutable
 * list. An instance built with defaults therefore parcels price as flag 1 plus 0.0, not as null.
 */
data class OrderDetails(
        val id: Long = 0,
        val address: Address? = null,
        val brand: Brand? = null,
        @Json(name = "order_number")
        var orderNumber: String? = null,
        var type: OrderType? = null,
        @Json(name = "payment_method_type")
        var paymentMethodType: PaymentMethod? = null,
        var status: OrderStatus? = null,
        @Json(name = "special_instructions")
        var specialInstructions: String? = null,
        var price: Double? = 0.0,
        @Json(name = "delivery_fees")
        var deliveryFees: Double? = 0.0,
        @Json(name = "discount_value")
        var discountValue: Double? = 0.0,
        @Json(name = "total_price")
        var totalPrice: Double? = 0.0,
        @Json(name = "scheduled_at")
        var scheduledAt: DateTime? = null,
        @Json(name = "created_at")
        var createdAt: DateTime? = null,
        @Json(name = "pickup_time")
        var pickupTime: DateTime? = null,
        @Json(name = "delivery_time")
        var deliveryTime: DateTime? = null,
        @Json(name = "order_instruction")
        var orderInstruction: String? = null,
        @Json(name = "order_items")
        var items: List<com.midarex.foodak2020.models.order.OrderItem>? = mutableListOf(),
        @Json(name = "new_to_restaurant")
        var newToRestaurant: Boolean? = null,
        @Json(name = "json_body")
        val jsonBody: Map<String, String>? = null,
        @Json(name = "checkout_url")
        val checkoutUrl: String? = null,

        @Json(name = "reason_to_change_order")
        val reasonToChangeOrder: String? = null,
        @Json(name = "promo_code_id")
        val promoCodeId: String? = null,
        @Json(name = "story_post_status")
        val storyPostStatus: StoryPostStatus? = null,
        @Json(name = "new_total_price")
        val newTotalPrice: Double? = null,
        val voucher: Voucher?=null,
        @Json(name = "voucher_transactions")
        val voucherTransactions:List<VoucherTransaction>?=null,
    @Json(name = "wallet_transactions")
    val walletTransactions:List<WalletTransaction>?=null
) : Parcelable {

    // Returns 0 because none of the written fields is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a presence flag (0 = null, 1 = present)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is a non-null Long, so it has no presence flag, and createFromParcel reads it first
        // with readLong.
        parcel.writeLong(id)
        // writeParcelable records the value's class and handles null by itself, so no flag is
        // written here. The reader rebuilds the value with readParcelable and the given class
        // loader.
        parcel.writeParcelable(address, flags)
        if (brand == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Brand writes only its fields and not its class, so the reader must call
            // Brand.CREATOR directly at this exact position.
            brand.writeToParcel(parcel, flags)
        }
        parcel.writeString(orderNumber)
        // Copying the mutable var into a local lets Kotlin smart-cast it to non-null inside the
        // else branch.
        val orderType = type
        if (orderType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The enum is written by name and read back with OrderType.valueOf. A name that
            // matches no constant makes valueOf throw while the order is being read.
            parcel.writeString(orderType.name)
        }
        val paymentMethod = paymentMethodType
        if (paymentMethod == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(paymentMethod.name)
        }
        val orderStatus = status
        if (orderStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(orderStatus.name)
        }
        parcel.writeString(specialInstructions)
        // For example, a price of 12.5 writes int 1 and then double 12.5, while null writes only
        // int 0.
        writeNullableDouble(parcel, price)
        writeNullableDouble(parcel, deliveryFees)
        writeNullableDouble(parcel, discountValue)
        writeNullableDouble(parcel, totalPrice)
        // The four DateTime values go through Java serialization. writeSerializable handles null
        // by itself, and the reader casts each value back to DateTime?.
        parcel.writeSerializable(scheduledAt)
        parcel.writeSerializable(createdAt)
        parcel.writeSerializable(pickupTime)
        parcel.writeSerializable(deliveryTime)
        parcel.writeString(orderInstruction)
        val orderItems = items
        if (orderItems == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes before the items so the reader can size its list and loop exactly
            // that many times. For two items the parcel holds 1, 2, then the fields of each item
            // in turn.
            parcel.writeInt(orderItems.size)
            for (item in orderItems) {
                item.writeToParcel(parcel, flags)
            }
        }
        val isNewToRestaurant = newToRestaurant
        if (isNewToRestaurant == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Three states fit into ints: null writes 0, true writes 1 then 1, and false writes 1
            // then 0.
            parcel.writeInt(if (isNewToRestaurant) 1 else 0)
        }
        // Inside run, parcel is the receiver. Entries are written as key then value in the map's
        // iteration order, and the reader refills a LinkedHashMap, which keeps that order.
        parcel.run {
            if (jsonBody == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(jsonBody.size)
                jsonBody.forEach { (key, value) ->
                    writeString(key)
                    writeString(value)
                }
            }
        }
        parcel.writeString(checkoutUrl)
        parcel.writeString(reasonToChangeOrder)
        parcel.writeString(promoCodeId)
        // storyPostStatus is a val, so it smart-casts here without a local copy.
        if (storyPostStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(storyPostStatus.name)
        }
        // Unlike the other money fields, newTotalPrice defaults to null and usually writes just
        // the 0 flag.
        writeNullableDouble(parcel, newTotalPrice)
        if (voucher == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Like Brand, Voucher writes its fields without a class marker and is read back
            // through Voucher.CREATOR.
            voucher.writeToParcel(parcel, flags)
        }
        if (voucherTransactions == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Same count-then-elements layout as the order items, so the reader knows how many
            // VoucherTransaction records follow.
            parcel.writeInt(voucherTransactions.size)
            for (transaction in voucherTransactions) {
                transaction.writeToParcel(parcel, flags)
            }
        }
        if (walletTransactions == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(walletTransactions.size)
            for (transaction in walletTransactions) {
                // Each wallet transaction writes only its fields. The reader rebuilds them through
                // parcelableCreator<WalletTransaction>() from kotlinx.parcelize.
                transaction.writeToParcel(parcel, flags)
            }
        }
    }

    // Shared by all five Double fields so they keep one flag-then-value layout, which the reader
    // mirrors with readInt() == 0 checks.
    private fun writeNullableDouble(parcel: Parcel, value: Double?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(value)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderDetails> {
            // The suppression covers the cast of the rebuilt map to Map<String, String>.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): OrderDetails {
                // Each readInt() == 0 check consumes a presence flag before its value is read.
                // Dropping or adding a read shifts every later field and corrupts the rest of the
                // order.
                return OrderDetails(
                        parcel.readLong(),
                        parcel.readParcelable(OrderDetails::class.java.classLoader),
                        if (parcel.readInt() == 0) null else Brand.CREATOR.createFromParcel(parcel),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else OrderType.valueOf(parcel.readString()!!),
                        if (parcel.readInt() == 0) null else PaymentMethod.valueOf(parcel.readString()!!),
                        if (parcel.readInt() == 0) null else OrderStatus.valueOf(parcel.readString()!!),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        parcel.readSerializable() as DateTime?,
                        parcel.readSerializable() as DateTime?,
                        parcel.readSerializable() as DateTime?,
                        parcel.readSerializable() as DateTime?,
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else {
                            // The size written before the items lets ArrayList allocate its
                            // capacity up front.
                            val size = parcel.readInt()
                            val list = ArrayList<OrderItem>(size)
                            repeat(size) {
                                list.add(OrderItem.CREATOR.createFromParcel(parcel))
                            }
                            list
                        },
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        parcel.run {
                            if (readInt() == 0) null else {
                                val size = readInt()
                                // readString can return null, so the map is first built with
                                // nullable key and value types to match what the parcel can hold.
                                val map = LinkedHashMap<String?, String?>(size)
                                repeat(size) {
                                    map[readString()] = readString()
                                }
                                map as Map<String, String>
                            }
                        }, parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else StoryPostStatus.valueOf(parcel.readString()!!),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        if (parcel.readInt() == 0) null else Voucher.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else {
                            // Reads the count and then that many VoucherTransaction records,
                            // matching the write loop.
                            val size = parcel.readInt()
                            val list = ArrayList<VoucherTransaction>(size)
                            repeat(size) {
                                list.add(VoucherTransaction.CREATOR.createFromParcel(parcel))
                            }
                            list
                        },
                        if (parcel.readInt() == 0) null else {
                            val size = parcel.readInt()
                            val list = ArrayList<WalletTransaction>(size)
                            repeat(size) {
                                list.add(parcelableCreator<WalletTransaction>().createFromParcel(parcel))
                            }
                            list
                        })
            }

            // Parcel calls this to create a typed array of the requested length, with every slot
            // null.
            override fun newArray(size: Int): Array<OrderDetails?> {
                return arrayOfNulls(size)
            }
        }
    }
}
