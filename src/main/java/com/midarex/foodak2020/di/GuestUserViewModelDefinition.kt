/*
 * Builds a GuestUserViewModel for Koin, with the Repository taken from whatever scope requests the
 * view model.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.viewmodels.GuestUserViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GuestUserViewModelDefinition : (Scope, DefinitionParameters) -> GuestUserViewModel {
    /**
     * Runs whenever Koin needs a new instance; the Repository must already be declared.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GuestUserViewModel =
        GuestUserViewModel(scope.get<Repository>())
}
