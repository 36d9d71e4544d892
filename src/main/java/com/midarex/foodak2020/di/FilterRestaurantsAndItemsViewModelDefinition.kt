/*
 * Gives Koin a construction function for FilterRestaurantsAndItemsViewModel, whose only
 * constructor argument, the Repository, is looked up in the calling scope.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.searchrestaurants.FilterRestaurantsAndItemsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FilterRestaurantsAndItemsViewModelDefinition : (Scope, DefinitionParameters) -> FilterRestaurantsAndItemsViewModel {
    /**
     * Koin passes in the requesting scope each time it creates an instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FilterRestaurantsAndItemsViewModel =
        FilterRestaurantsAndItemsViewModel(scope.get<Repository>())
}
