/*
 * Builds an AllFoodersViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.ui.foodershub.allfooders.AllFoodersViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AllFoodersViewModelFactory : Function2<Scope, DefinitionParameters, AllFoodersViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): AllFoodersViewModel {
        // The lookup type is inferred from the constructor parameter, then resolved in this scope.
        return AllFoodersViewModel(scope.get())
    }
}
