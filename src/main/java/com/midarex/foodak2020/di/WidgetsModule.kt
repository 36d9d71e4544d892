/*
 * Registers the three widget definitions and the logger definition as Koin factories, forwarding
 * each request's scope and parameters, so every lookup builds a fresh instance.
 */
package com.midarex.foodak2020.di

import org.koin.core.module.Module

internal object WidgetsModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.factory { OrderTrackingWidgetDefinition.invoke(this, it) }
        module.factory { PaymentGatewayWidgetDefinition.invoke(this, it) }
        module.factory { SearchAndFilterWidgetDefinition.invoke(this, it) }
        module.factory { EventLoggerDefinition.invoke(this, it) }
    }
}
