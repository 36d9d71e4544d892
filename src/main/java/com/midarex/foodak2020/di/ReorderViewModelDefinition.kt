/*
 * Supplies Koin with a construction function that wraps the scope's Repository in a new
 * ReorderViewModel for the order history screen.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.order.history.ReorderViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReorderViewModelDefinition : (Scope, DefinitionParameters) -> ReorderViewModel {
    /**
     * Runs whenever Koin needs a new instance from this definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ReorderViewModel =
        ReorderViewModel(scope.get<Repository>())
}
