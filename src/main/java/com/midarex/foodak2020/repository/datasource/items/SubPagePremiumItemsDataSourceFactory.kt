/*
 * Hands the paging library data sources of SubPageItem keyed by Int. Each one is built from the
 * repository, the shared empty-state LiveData, the coroutine scope and the query body that this
 * factory holds.
 */
package com.midarex.foodak2020.repository.datasource.items

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.midarex.foodak2020.models.landingpage.SubItemsBodyQuery
import com.midarex.foodak2020.models.landingpage.SubPageItem
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.premium.states.SubItemsEmptyState

import kotlinx.coroutines.CoroutineScope

class SubPagePremiumItemsDataSourceFactory(
    private val repository: Repository,
    private val statesLiveData: MutableLiveData<SubItemsEmptyState>,
    private val coroutineScope: CoroutineScope,
    private val bodyQuery: SubItemsBodyQuery
) :
    DataSource.Factory<Int, SubPageItem>() {

    companion object {
        /**
         * Shortcut for the constructor, taking the same four arguments in the same order.
         */
        fun create(
            repository: Repository,
            statesLiveData: MutableLiveData<SubItemsEmptyState>,
            coroutineScope: CoroutineScope,
            bodyQuery: SubItemsBodyQuery
        ): SubPagePremiumItemsDataSourceFactory {
            return SubPagePremiumItemsDataSourceFactory(
                repository,
                statesLiveData,
                coroutineScope,
                bodyQuery
            )
        }
    }

    init {
        create()
    }

    /**
     * Every call returns a fresh data source with the same dependencies, so all instances report
     * through the one statesLiveData. The paging library calls this again each time the previous
     * source is invalidated.
     */
    override fun create(): DataSource<Int, SubPageItem> {
        return SubPagePremiumItemsDataSource(repository, statesLiveData, coroutineScope, bodyQuery)
    }
}
