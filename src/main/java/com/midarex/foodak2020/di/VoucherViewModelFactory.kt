/*
 * Builds a VoucherViewModel for Koin, pulling its Repository from the scope that resolves it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.voucher.VoucherViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object VoucherViewModelFactory : Function2<Scope, DefinitionParameters, VoucherViewModel> {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): VoucherViewModel {
        // The Repository is requested by explicit type, and Koin throws if the scope cannot reach
        // it.
        return VoucherViewModel(scope.get<Repository>())
    }
}
