/*
 * Persists the cart as a Room entity.
 */
package com.midarex.foodak2020.models.cart

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.midarex.foodak2020.models.brand.Cashback
import com.midarex.foodak2020.models.voucher.Voucher

/**
 * Room flattens the CartOrder fields into this table's columns, while voucher and cashback are not
 * embedded.
 */
@Entity
open class Cart(@PrimaryKey val id: Long = 0,
                @Embedded var cartOrder: CartOrder? = null,
                var voucher: Voucher? = null,
                var cashback: Cashback? = null)
