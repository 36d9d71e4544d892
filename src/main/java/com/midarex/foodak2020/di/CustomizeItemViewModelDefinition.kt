/*
 * Creates a CustomizeItemViewModel whose only dependency, the Repository, is looked up in the Koin
 * scope passed in; the parameters argument plays no part.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.customize.CustomizeItemViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CustomizeItemViewModelDefinition :
    Function2<Scope, DefinitionParameters, CustomizeItemViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): CustomizeItemViewModel =
        CustomizeItemViewModel(scope.get<Repository>())
}
