/*
 * Resolves a CartViewModel for the given lifecycle owner through Koin's getViewModel.
 */
package com.midarex.foodak2020.ui.cart

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CartActivitySpecialInlinedViewModelDefault1(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> ViewModel {
    /**
     * The declared return type is the base ViewModel, so callers must cast it back to
     * CartViewModel.
     */
    override fun invoke(): ViewModel = owner.getViewModel(CartViewModel::class, qualifier, function)
}
