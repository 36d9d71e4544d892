/*
 * Builds a UserViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.viewmodels.UserViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UserViewModelFactory : Function2<Scope, DefinitionParameters, UserViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): UserViewModel {
        // The constructor's parameter type determines which definition the scope returns.
        return UserViewModel(scope.get())
    }
}
