/*
 * Lets Koin create a SetLocationViewModel by resolving the Repository from the given scope and
 * handing it to the constructor.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.location.SetLocationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SetLocationViewModelDefinition : (Scope, DefinitionParameters) -> SetLocationViewModel {
    /**
     * The lookup fails with a Koin error if no Repository definition can be found.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SetLocationViewModel =
        SetLocationViewModel(scope.get<Repository>())
}
