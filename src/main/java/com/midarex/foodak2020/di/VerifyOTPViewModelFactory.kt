/*
 * Builds a VerifyOTPViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.viewmodels.VerifyOTPViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object VerifyOTPViewModelFactory : Function2<Scope, DefinitionParameters, VerifyOTPViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): VerifyOTPViewModel {
        // The scope resolves the dependency by the type the constructor expects.
        return VerifyOTPViewModel(scope.get())
    }
}
