/*
 * Builds StoriesRestaurantDataSource instances for the paging library. Every source gets the same
 * repository, state LiveData, coroutine scope and query, so whoever observes networkState sees
 * states from whichever source is currently loading.
 */
package com.midarex.foodak2020.repository.datasource.stories

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.foodershub.stories.StoryBodyQuery
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.brandmedia.stories.StoriesState
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope

class StoriesRestaurantDataSourceFactory(
    private val repository: Repository,
    private val networkState: MutableLiveData<Event<StoriesState>>,
    private val coroutineScope: CoroutineScope,
    private val bodyQuery: StoryBodyQuery
) : DataSource.Factory<Int, StoryUser>() {

    init {
        create()
    }

    /**
     * Each call returns a new source with the same shared dependencies, which is what the paging
     * library asks for when it needs a fresh source.
     */
    override fun create(): DataSource<Int, StoryUser> {
        return StoriesRestaurantDataSource(
            repository,
            networkState,
            coroutineScope,
            bodyQuery
        )
    }

    companion object {
        /**
         * Same as calling the constructor directly, with the same four arguments.
         */
        fun create(
            repository: Repository,
            networkState: MutableLiveData<Event<StoriesState>>,
            coroutineScope: CoroutineScope,
            bodyQuery: StoryBodyQuery
        ) = StoriesRestaurantDataSourceFactory(
            repository,
            networkState,
            coroutineScope,
            bodyQuery
        )
    }

}
