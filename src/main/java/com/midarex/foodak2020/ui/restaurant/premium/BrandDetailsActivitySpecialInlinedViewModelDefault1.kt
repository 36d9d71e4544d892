/*
 * Resolves the RestaurantViewModel for a lifecycle owner through Koin's getViewModel, forwarding
 * the optional qualifier and parameter supplier. As a function value it defers that lookup until
 * invoke is called.
 */
package com.midarex.foodak2020.ui.restaurant.premium

import androidx.lifecycle.LifecycleOwner

import com.midarex.foodak2020.ui.restaurant.RestaurantViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BrandDetailsActivitySpecialInlinedViewModelDefault1(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> RestaurantViewModel {
    override fun invoke(): RestaurantViewModel {
        return owner.getViewModel(
            RestaurantViewModel::class,
            qualifier, function
        )
    }
}
