/*
 * Gives Koin a construction function that wraps the scope's Repository in a new CardViewModel.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.card.CardViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CardViewModelDefinition : (Scope, DefinitionParameters) -> CardViewModel {
    /**
     * Resolution fails with a Koin error if no Repository definition is reachable.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CardViewModel =
        CardViewModel(scope.get<Repository>())
}
