/*
 * Resolves a WalletViewModel for the given lifecycle owner through Koin's getViewModel.
 */
package com.midarex.foodak2020.ui.cart

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.midarex.foodak2020.ui.wallet.WalletViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CartActivitySpecialInlinedViewModelDefault2(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> ViewModel {
    /**
     * The optional qualifier and parameter function go to Koin unchanged. The result is typed as
     * the base ViewModel and needs a cast.
     */
    override fun invoke(): ViewModel = owner.getViewModel(WalletViewModel::class, qualifier, function)
}
