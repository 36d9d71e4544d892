/*
 * Constructs a RestaurantViewModel for Koin with the Repository resolved from the supplied scope;
 * any definition parameters are received but not read.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.restaurant.RestaurantViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RestaurantViewModelDefinition :
    Function2<Scope, DefinitionParameters, RestaurantViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): RestaurantViewModel =
        RestaurantViewModel(scope.get<Repository>())
}
