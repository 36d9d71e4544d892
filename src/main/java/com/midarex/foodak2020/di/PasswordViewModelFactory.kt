/*
 * Builds a PasswordViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.viewmodels.PasswordViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PasswordViewModelFactory : Function2<Scope, DefinitionParameters, PasswordViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): PasswordViewModel {
        // The argument's type is inferred from the constructor, then resolved through the scope.
        return PasswordViewModel(scope.get())
    }
}
