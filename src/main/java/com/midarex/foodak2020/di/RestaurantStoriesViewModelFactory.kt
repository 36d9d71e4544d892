/*
 * Builds a RestaurantStoriesViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.ui.brandmedia.stories.RestaurantStoriesViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object RestaurantStoriesViewModelFactory :
    Function2<Scope, DefinitionParameters, RestaurantStoriesViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): RestaurantStoriesViewModel {
        // The one dependency is resolved by the type the constructor declares for it.
        return RestaurantStoriesViewModel(scope.get())
    }
}
