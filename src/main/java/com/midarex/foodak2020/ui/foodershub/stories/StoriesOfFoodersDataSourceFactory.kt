/*
 * Builds the fooders stories data source that Paging asks for. Each new instance gets the same
 * repository, state LiveData and coroutine scope, so the loading states of every source arrive on
 * one LiveData. The companion create only wraps the constructor.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope

class StoriesOfFoodersDataSourceFactory constructor(
    private val repository: Repository,
    private val networkState: MutableLiveData<Event<StoriesOfFoodersState>>,
    private val coroutineScope: CoroutineScope
) : DataSource.Factory<Int, StoriesView>() {

    init {
        // The data source built here is not kept; Paging gets its own from create().
        create()
    }

    companion object {
        fun create(
            repository: Repository,
            networkState: MutableLiveData<Event<StoriesOfFoodersState>>,
            coroutineScope: CoroutineScope
        ): StoriesOfFoodersDataSourceFactory {
            return StoriesOfFoodersDataSourceFactory(repository, networkState, coroutineScope)
        }
    }

    override fun create(): DataSource<Int, StoriesView> {
        // A fresh instance from each call starts with currentTotal 0 and hasMore null.
        return StoriesOfFoodersDataSource(repository, networkState, coroutineScope)
    }
}
