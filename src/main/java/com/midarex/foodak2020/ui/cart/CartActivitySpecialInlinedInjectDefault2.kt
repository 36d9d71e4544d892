/*
 * Resolves a PaymentGatewayWidget from Koin's root scope, reached through the given Android
 * component.
 */
package com.midarex.foodak2020.ui.cart

import android.content.ComponentCallbacks
import com.midarex.foodak2020.ui.cart.gateway.PaymentGatewayWidget
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CartActivitySpecialInlinedInjectDefault2(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> PaymentGatewayWidget {
    /**
     * The lookup runs on every invoke. If no definition matches the type and qualifier, Koin
     * throws instead of returning null.
     */
    override fun invoke(): PaymentGatewayWidget = callbacks.getKoin().rootScope.get(PaymentGatewayWidget::class, qualifier, function)
}
