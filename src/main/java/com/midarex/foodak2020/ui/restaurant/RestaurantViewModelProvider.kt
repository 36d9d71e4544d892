/*
 * When invoked, returns the RestaurantViewModel for the given lifecycle owner through Koin,
 * passing the optional qualifier and parameter supplier straight through.
 */
package com.midarex.foodak2020.ui.restaurant

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class RestaurantViewModelProvider(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?): () -> ViewModel{
    override fun invoke(): ViewModel = owner.getViewModel<RestaurantViewModel>(qualifier, parameters)
}
