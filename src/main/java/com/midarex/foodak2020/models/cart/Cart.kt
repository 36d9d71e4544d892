package com.midarex.foodak2020.models.cart

import com.midarex.foodak2020.models.brand.Cashback
import com.midarex.foodak2020.models.voucher.Voucher

/**
 * Open class. cartOrder, voucher and cashback are var so they can be swapped after creation, while
 * id stays fixed.
 */
open class Cart(val id: Long = 0,
                var cartOrder: CartOrder? = null,
                var voucher: Voucher? = null,
                var cashback: Cashback? = null)
