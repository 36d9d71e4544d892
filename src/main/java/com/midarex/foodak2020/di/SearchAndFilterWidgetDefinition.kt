/*
 * Creates a SearchAndFilterWidget bound to a BaseFragment taken as the first injection parameter
 * rather than from the scope, so callers must pass the fragment when requesting it.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.ui.searchrestaurants.search.SearchAndFilterWidget
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SearchAndFilterWidgetDefinition :
    Function2<Scope, DefinitionParameters, SearchAndFilterWidget> {
    override fun invoke(s: Scope, params: DefinitionParameters): SearchAndFilterWidget =
        SearchAndFilterWidget(params.component1<BaseFragment>())
}
