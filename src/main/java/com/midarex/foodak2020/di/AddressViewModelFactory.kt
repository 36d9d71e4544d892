/*
 * Builds an AddressViewModel for Koin, pulling its Repository from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.address.AddressViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AddressViewModelFactory : Function2<Scope, DefinitionParameters, AddressViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): AddressViewModel {
        // The type argument is explicit here, and Koin throws if no Repository is reachable from
        // this scope.
        return AddressViewModel(scope.get<Repository>())
    }
}
