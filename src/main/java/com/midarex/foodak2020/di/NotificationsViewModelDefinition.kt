/*
 * Gives Koin a construction function for NotificationsViewModel, whose only dependency, the
 * Repository, is resolved from the scope passed in.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.notifications.NotificationsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NotificationsViewModelDefinition : (Scope, DefinitionParameters) -> NotificationsViewModel {
    /**
     * Resolution fails with a Koin error when no Repository definition is reachable.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NotificationsViewModel =
        NotificationsViewModel(scope.get<Repository>())
}
