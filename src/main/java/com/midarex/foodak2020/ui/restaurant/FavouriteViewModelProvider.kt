/*
 * Supplies the FavouriteViewModel for a lifecycle owner through Koin when invoked; its return type
 * is plain ViewModel, so callers that need favourite-specific members must cast.
 */
package com.midarex.foodak2020.ui.restaurant

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import com.midarex.foodak2020.ui.favourite.FavouriteViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FavouriteViewModelProvider(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?): () -> ViewModel{
    override fun invoke(): ViewModel = owner.getViewModel<FavouriteViewModel>(qualifier, parameters)
}
