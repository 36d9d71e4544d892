/*
 * Supplies Koin with a construction function that wraps the scope's Repository in a new
 * LandingPageViewModel.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.landingpage.LandingPageViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LandingPageViewModelDefinition : (Scope, DefinitionParameters) -> LandingPageViewModel {
    /**
     * Koin calls this with the requesting scope each time it builds an instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LandingPageViewModel =
        LandingPageViewModel(scope.get<Repository>())
}
