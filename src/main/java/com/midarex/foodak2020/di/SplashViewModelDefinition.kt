/*
 * Supplies Koin with a construction function that wraps the scope's Repository in a new
 * SplashViewModel.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.splash.SplashViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SplashViewModelDefinition : (Scope, DefinitionParameters) -> SplashViewModel {
    /**
     * Koin calls this with the requesting scope each time it builds an instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SplashViewModel = SplashViewModel(scope.get<Repository>())
}
