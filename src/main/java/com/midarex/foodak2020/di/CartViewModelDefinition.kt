/*
 * Builds a CartViewModel for Koin by pulling the shared Repository from the resolving scope; the
 * definition parameters are accepted but ignored.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.cart.CartViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CartViewModelDefinition : Function2<Scope, DefinitionParameters, CartViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): CartViewModel =
        CartViewModel(scope.get<Repository>())
}
