/*
 * PaymentGatewayWidget is built from the first definition parameter, typed as BaseActivity, so
 * every injection site must pass that activity explicitly when requesting the widget.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.ui.cart.gateway.PaymentGatewayWidget
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaymentGatewayWidgetDefinition :
    Function2<Scope, DefinitionParameters, PaymentGatewayWidget> {
    override fun invoke(s: Scope, params: DefinitionParameters): PaymentGatewayWidget =
        PaymentGatewayWidget(params.component1<BaseActivity>())
}
