/*
 * Supplies the Paging library with SubpageItemDataSource instances that all share one repository,
 * state LiveData, coroutine scope and query. Because each instance keeps its own running item
 * count, a fresh instance starts counting from zero.
 */
package com.midarex.foodak2020.ui.subpage.datasource

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.landingpage.SubItemsBodyQuery
import com.midarex.foodak2020.models.landingpage.SubPageItem
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.premium.states.SubItemsEmptyState
import kotlinx.coroutines.CoroutineScope

class SubpageItemDataSourceFactory(
    private val repository: Repository,
    private val statesLiveData : MutableLiveData<SubItemsEmptyState>,
    private val coroutineScope: CoroutineScope,
    private val bodyQuery: SubItemsBodyQuery
    ) : DataSource.Factory<Int, SubPageItem>(){

    init {
        // The data source built here is not kept.
        create()
    }

    /**
     * Returns a new instance on every call, which Paging relies on after invalidation.
     */
    override fun create(): DataSource<Int, SubPageItem> {
        return SubpageItemDataSource(repository, statesLiveData, coroutineScope, bodyQuery)
    }


    companion object{
        /**
         * Convenience builder that forwards its arguments unchanged to the constructor.
         */
        fun create(
            repository: Repository,
            statesLiveData : MutableLiveData<SubItemsEmptyState>,
            coroutineScope: CoroutineScope,
            bodyQuery: SubItemsBodyQuery) = SubpageItemDataSourceFactory(repository, statesLiveData, coroutineScope, bodyQuery)
    }
}
