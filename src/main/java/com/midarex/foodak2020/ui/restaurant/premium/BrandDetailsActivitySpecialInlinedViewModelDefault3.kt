/*
 * Resolves the CartViewModel for a lifecycle owner through Koin's getViewModel, forwarding the
 * optional qualifier and parameter supplier. As a function value it defers lookup until invoked.
 */
package com.midarex.foodak2020.ui.restaurant.premium

import androidx.lifecycle.LifecycleOwner

import com.midarex.foodak2020.ui.cart.CartViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BrandDetailsActivitySpecialInlinedViewModelDefault3(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> CartViewModel {
    override fun invoke(): CartViewModel {
        return owner.getViewModel(
            CartViewModel::class, qualifier,
            function
        )
    }
}
