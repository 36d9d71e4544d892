/*
 * Builds a PremiumLandingPageViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.ui.premium.PremiumLandingPageViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PremiumLandingPageViewModelFactory :
    Function2<Scope, DefinitionParameters, PremiumLandingPageViewModel> {
    override fun invoke(
        scope: Scope,
        parameter: DefinitionParameters
    ): PremiumLandingPageViewModel {
        // The constructor parameter's type drives the lookup, and the definition parameters are
        // not read.
        return PremiumLandingPageViewModel(scope.get())
    }
}
