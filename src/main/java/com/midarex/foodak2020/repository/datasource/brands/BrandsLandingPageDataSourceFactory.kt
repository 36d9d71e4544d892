/*
 * Supplies the paging library with data sources that load brands for a landing page, each built
 * from the same repository, state LiveData, coroutine scope and query. Every source shares one
 * state LiveData, so observers see a single stream of loading, failure and empty states even when
 * Paging calls create again after an invalidation.
 */
package com.midarex.foodak2020.repository.datasource.brands

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.BrandsBodyQuery
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.premium.states.BrandsEmptyState

import kotlinx.coroutines.CoroutineScope

class BrandsLandingPageDataSourceFactory (
        private val repository: Repository,
        private val statesLiveData: MutableLiveData<BrandsEmptyState>,
        private val coroutineScope: CoroutineScope,
        private val bodyQuery: BrandsBodyQuery
) : DataSource.Factory<Int, Brand>() {

    init {
        create()
    }

    override fun create(): DataSource<Int, Brand> {
        return BrandsLandingPageDataSource(repository, statesLiveData, coroutineScope, bodyQuery)
    }

    companion object {
        /**
         * Builds a factory from the four shared dependencies, exactly as the constructor does.
         */
        fun create(
                repository: Repository,
                statesLiveData: MutableLiveData<BrandsEmptyState>,
                coroutineScope: CoroutineScope,
                bodyQuery: BrandsBodyQuery):BrandsLandingPageDataSourceFactory {
            return BrandsLandingPageDataSourceFactory(repository, statesLiveData, coroutineScope, bodyQuery)
        }
    }
}
