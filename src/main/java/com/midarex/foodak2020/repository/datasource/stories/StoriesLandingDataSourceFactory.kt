/*
 * Supplies the paging library with StoriesLandingDataSource instances that share one repository,
 * state LiveData, scope and query, so every source reports into the same state holder. Each
 * create() call makes a fresh source with its counters reset, as paging needs after an
 * invalidation.
 */
package com.midarex.foodak2020.repository.datasource.stories

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.models.foodershub.stories.StoryBodyQuery
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.premium.states.StoryEmptyState
import kotlinx.coroutines.CoroutineScope

class StoriesLandingDataSourceFactory(
    private val repository: Repository,
    private val networkState: MutableLiveData<StoryEmptyState>,
    private val coroutineScope: CoroutineScope,
    private val bodyQuery: StoryBodyQuery
): DataSource.Factory<Int, StoriesView>(){
    init {
        create()
    }
    override fun create(): DataSource<Int, StoriesView> {
        return StoriesLandingDataSource(repository, networkState, coroutineScope, bodyQuery)
    }

    companion object {
        /**
         * Builds a factory from the same four arguments the constructor takes.
         */
        fun create(
            repository: Repository,
            networkState: MutableLiveData<StoryEmptyState>,
            coroutineScope: CoroutineScope,
            bodyQuery: StoryBodyQuery
        ) =
            StoriesLandingDataSourceFactory(repository, networkState, coroutineScope, bodyQuery)
    }


}
