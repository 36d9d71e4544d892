/*
 * Builds a FoodersProfileViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.viewmodels.FoodersProfileViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FoodersProfileViewModelFactory :
    Function2<Scope, DefinitionParameters, FoodersProfileViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): FoodersProfileViewModel {
        // The dependency type is inferred from the constructor and looked up in this scope.
        return FoodersProfileViewModel(scope.get())
    }
}
