/*
 * Builds an OrderTrackingWidget from the first injection parameter, which the caller must supply
 * as a BaseActivity; nothing is taken from the scope itself.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.ui.order.tracking.OrderTrackingWidget
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrderTrackingWidgetDefinition :
    Function2<Scope, DefinitionParameters, OrderTrackingWidget> {
    override fun invoke(scope: Scope, params: DefinitionParameters): OrderTrackingWidget =
        OrderTrackingWidget(params.component1<BaseActivity>())
}
