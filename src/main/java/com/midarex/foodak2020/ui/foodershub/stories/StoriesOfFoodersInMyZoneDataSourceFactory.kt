/*
 * Supplies the Paging library with stories data sources. Every source it builds shares the same
 * repository, coroutine scope and state LiveData, so the UI watches one state stream across all
 * sources.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope

class StoriesOfFoodersInMyZoneDataSourceFactory(
        private val repository: Repository,
        private val networkState: MutableLiveData<Event<StoriesOfFoodersInMyZoneState>>,
        private val coroutineScope: CoroutineScope
    ) : DataSource.Factory<Int, StoriesView>() {
        companion object {
            /**
             * Builds a factory from the same three dependencies that the constructor takes.
             */
            fun create(
                    repository: Repository,
                    networkState: MutableLiveData<Event<StoriesOfFoodersInMyZoneState>>,
                    coroutineScope: CoroutineScope) = StoriesOfFoodersInMyZoneDataSourceFactory(
                    repository,
                    networkState,
                    coroutineScope)
        }

        init {
            create()
        }

        /**
         * Returns a new source on every call. Paging calls this again after a source is
         * invalidated, and the new source starts with its counters at zero.
         */
        override fun create(): DataSource<Int, StoriesView> {
            return StoriesOfFoodersInMyZoneDataSource(
                    repository,
                    networkState,
                    coroutineScope
            )
        }

    }
