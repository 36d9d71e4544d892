/*
 * Builds a WalletViewModel for Koin, pulling its Repository from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.wallet.WalletViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object WalletViewModelFactory : Function2<Scope, DefinitionParameters, WalletViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): WalletViewModel {
        // The explicit type argument fixes the lookup to Repository, whatever the constructor
        // accepts.
        return WalletViewModel(scope.get<Repository>())
    }
}
