/*
 * Supplies paging data sources for following lists. Every create call returns a new
 * FollowingDataSource with the same query, repository, state LiveData and coroutine scope. A
 * source built after invalidation therefore keeps reporting into the state stream that observers
 * already watch.
 */
package com.midarex.foodak2020.ui.foodershub.following

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event
import com.midarex.foodak2020.viewmodels.FollowersAndFollowingViewModel.FollowingsState
import kotlinx.coroutines.CoroutineScope

class FollowingDataSourceFactory(
    private val query: String,
    private val repository: Repository,
    private val networkState: MutableLiveData<Event<FollowingsState>>,
    private val coroutineScope: CoroutineScope
) : DataSource.Factory<Int, FoodersProfile>() {

    companion object {

        /**
         * Convenience builder that only forwards its arguments to the constructor.
         */
        fun create(
            query: String,
            repository: Repository,
            networkState: MutableLiveData<Event<FollowingsState>>,
            coroutineScope: CoroutineScope
        ): FollowingDataSourceFactory {
            return FollowingDataSourceFactory(
                query,
                repository,
                networkState,
                coroutineScope
            )
        }

    }


    init {
        create()
    }

    /**
     * Called by the Paging library for each new source, such as after invalidation. The returned
     * source starts fresh with a zero count and a null hasMore.
     */
    override fun create(): DataSource<Int, FoodersProfile> {
        return FollowingDataSource(query, repository, networkState, coroutineScope)
    }
}
