/*
 * Builds a StoriesMainViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.viewmodels.StoriesMainViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object StoriesMainViewModelFactory : Function2<Scope, DefinitionParameters, StoriesMainViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): StoriesMainViewModel {
        // The lookup type is taken from the constructor, so the passed parameters play no part.
        return StoriesMainViewModel(scope.get())
    }
}
