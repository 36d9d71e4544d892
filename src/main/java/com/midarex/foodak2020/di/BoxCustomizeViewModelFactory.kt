/*
 * Builds a BoxCustomizeViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.ui.boxitem.BoxCustomizeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object BoxCustomizeViewModelFactory :
    Function2<Scope, DefinitionParameters, BoxCustomizeViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): BoxCustomizeViewModel {
        // The dependency type comes from the constructor signature, and resolution fails if
        // nothing matches.
        return BoxCustomizeViewModel(scope.get())
    }
}
