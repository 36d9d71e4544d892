/*
 * Gives Koin a construction function for SearchViewModel, whose only constructor argument, the
 * Repository, comes from the calling scope.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.searchrestaurants.search.SearchViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SearchViewModelDefinition : (Scope, DefinitionParameters) -> SearchViewModel {
    /**
     * Koin passes in the requesting scope each time it creates an instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchViewModel =
        SearchViewModel(scope.get<Repository>())
}
