/*
 * Builds a CashbackViewModel for Koin, pulling its Repository from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.subpage.cashback.CashbackViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CashbackViewModelFactory : Function2<Scope, DefinitionParameters, CashbackViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): CashbackViewModel {
        // The Repository type is named explicitly, so the lookup does not depend on inference from
        // the constructor.
        return CashbackViewModel(scope.get<Repository>())
    }
}
