/*
 * A stateless callback singleton whose invoke does nothing and returns Unit.
 */
package com.midarex.foodak2020.ui.cart

internal object CartActivityRemoveVoucher1 : () -> Unit {
    override fun invoke() {}
}
