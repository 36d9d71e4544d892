/*
 * Lets Koin build an OrdersViewModel by resolving the Repository from the requesting scope.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.order.OrdersViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrdersViewModelDefinition : (Scope, DefinitionParameters) -> OrdersViewModel {
    /**
     * Koin calls this each time it needs a new instance from this definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrdersViewModel =
        OrdersViewModel(scope.get<Repository>())
}
