/*
 * Builds an AddStoryViewModel for Koin, passing it the Repository that Koin resolves from the
 * scope the definition runs in.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.foodershub.addstory.AddStoryViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AddStoryViewModelDefinition : (Scope, DefinitionParameters) -> AddStoryViewModel {
    /**
     * Koin runs this whenever it needs a new instance from this definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AddStoryViewModel =
        AddStoryViewModel(scope.get<Repository>())
}
