/*
 * Koin definition that constructs a ContactUsViewModel around the Repository resolved from the
 * given scope, ignoring any parameters passed at injection time.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.contactus.ContactUsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContactUsViewModelDefinition :
    Function2<Scope, DefinitionParameters, ContactUsViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): ContactUsViewModel =
        ContactUsViewModel(scope.get<Repository>())
}
