/*
 * Builds paged brand data sources from one fixed set of settings: a query, an optional filter, a
 * favourites flag, a repository, shared loading-state LiveData and a coroutine scope. The
 * companion create fills in defaults of an empty query, no filter and not favourites.
 */
package com.midarex.foodak2020.ui.brand

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.repository.Repository
import kotlinx.coroutines.CoroutineScope

class BrandDataSourceFactory(
        private val query:String,
        private val filterType: FilterType?,
        private val favourite:Boolean,
        private val repository: Repository,
        private val networkState: MutableLiveData<LoadingListState>,
        private val coroutineScope: CoroutineScope
) :DataSource.Factory<Int,Brand>(){



    init {
       create()
    }




    /**
     * Each call returns a new BrandDataSource, and all of them post to the same networkState.
     */
    override fun create(): DataSource<Int, Brand> {
        return BrandDataSource(query, filterType,favourite,repository, networkState, coroutineScope)
    }

    companion object{
        fun create(
                repository: Repository,
                networkState: MutableLiveData<LoadingListState>,
                coroutineScope: CoroutineScope,
                query: String = "",
                filterType: FilterType? = null,
                favourite: Boolean = false
        ) :BrandDataSourceFactory{
            // Arguments are reordered here to match the constructor's parameter order.
            return BrandDataSourceFactory(query, filterType,favourite,repository,networkState,coroutineScope)
        }
    }
}
