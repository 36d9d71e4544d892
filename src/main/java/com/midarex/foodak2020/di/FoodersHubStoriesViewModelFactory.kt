/*
 * Builds a FoodersHubStoriesViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.ui.foodershub.stories.FoodersHubStoriesViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FoodersHubStoriesViewModelFactory :
    Function2<Scope, DefinitionParameters, FoodersHubStoriesViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): FoodersHubStoriesViewModel {
        // The scope supplies the one constructor dependency, and the definition parameters are not
        // consulted.
        return FoodersHubStoriesViewModel(scope.get())
    }
}
