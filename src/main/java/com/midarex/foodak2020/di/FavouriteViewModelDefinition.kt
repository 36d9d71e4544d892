/*
 * Wraps FavouriteViewModel construction for Koin, resolving its Repository dependency from the
 * scope and leaving the injection parameters unused.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.favourite.FavouriteViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FavouriteViewModelDefinition :
    Function2<Scope, DefinitionParameters, FavouriteViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): FavouriteViewModel =
        FavouriteViewModel(scope.get<Repository>())
}
