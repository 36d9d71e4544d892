/*
 * Gives the paging library a way to build stories-of-new-fooders data sources that all share one
 * repository, one state LiveData and one coroutine scope. The companion create builds the factory
 * from those three values, and each call to the no-argument create returns a fresh data source
 * wired to them.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.CoroutineScope

class StoriesOfNewFoodersDataSourceFactory(
    private val repository: Repository,
    private val networkState: MutableLiveData<Event<StoriesOfNewFoodersState>>,
    private val coroutineScope: CoroutineScope
) : DataSource.Factory<Int, StoriesView>() {

    companion object {
        fun create(
            repository: Repository,
            networkState: MutableLiveData<Event<StoriesOfNewFoodersState>>,
            coroutineScope: CoroutineScope
        ): StoriesOfNewFoodersDataSourceFactory {
            return StoriesOfNewFoodersDataSourceFactory(repository, networkState, coroutineScope)
        }
    }

    init {
        create()
    }

    /**
     * Paging calls this whenever it needs a new source, such as after invalidation.
     */
    override fun create(): DataSource<Int, StoriesView> {
        return StoriesOfNewFoodersDataSource(repository, networkState, coroutineScope)
    }
}
