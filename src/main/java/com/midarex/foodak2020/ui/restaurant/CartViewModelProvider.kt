/*
 * When invoked, fetches the CartViewModel for the given lifecycle owner through Koin, passing on
 * the optional qualifier and the lazily built parameters; callers see the result only as a
 * ViewModel.
 */
package com.midarex.foodak2020.ui.restaurant

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import com.midarex.foodak2020.ui.cart.CartViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CartViewModelProvider(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?): () -> ViewModel{
    override fun invoke(): ViewModel = owner.getViewModel<CartViewModel>(qualifier, parameters)
}
