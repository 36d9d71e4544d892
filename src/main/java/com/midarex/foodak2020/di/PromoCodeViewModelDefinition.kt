/*
 * Builds a PromoCodeViewModel for Koin, passing it the Repository found in the scope that the
 * definition runs in.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.promocode.PromoCodeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PromoCodeViewModelDefinition : (Scope, DefinitionParameters) -> PromoCodeViewModel {
    /**
     * The lookup fails with a Koin error if no Repository definition exists.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PromoCodeViewModel =
        PromoCodeViewModel(scope.get<Repository>())
}
