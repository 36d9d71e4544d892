/*
 * Builds a FollowersAndFollowingViewModel for Koin from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.viewmodels.FollowersAndFollowingViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The Scope and DefinitionParameters order matches a definition lambda with Scope as its receiver.
 */
object FollowersAndFollowingViewModelFactory :
    Function2<Scope, DefinitionParameters, FollowersAndFollowingViewModel> {
    override fun invoke(
        scope: Scope,
        parameter: DefinitionParameters
    ): FollowersAndFollowingViewModel {
        // The single dependency is inferred from the constructor's parameter type.
        return FollowersAndFollowingViewModel(scope.get())
    }
}
