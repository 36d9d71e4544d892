/*
 * Builds FollowersDataSource instances for the paging library. Every source it creates shares the
 * same query, repository, state LiveData and coroutine scope. Because of that, load states from
 * each new source appear in one observer stream.
 */
package com.midarex.foodak2020.ui.foodershub.followers

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event
import com.midarex.foodak2020.viewmodels.FollowersAndFollowingViewModel
import kotlinx.coroutines.CoroutineScope

class FollowersDataSourceFactory(
    private val query: String,
    private val repository: Repository,
    private val networkState: MutableLiveData<Event<FollowersAndFollowingViewModel.FollowersState>>,
    private val coroutineScope: CoroutineScope
) : DataSource.Factory<Int, FoodersProfile>() {

    init {
        create()
    }

    /**
     * A fresh source is returned on each call. The paging library needs a new instance after every
     * invalidation, since a data source cannot be reused.
     */
    override fun create(): DataSource<Int, FoodersProfile> {
        return FollowersDataSource(
            query, repository, networkState, coroutineScope
        )
    }

    companion object {
        /**
         * Convenience builder that passes the arguments straight to the constructor.
         */
        fun create(
            query: String,
            repository: Repository,
            networkState: MutableLiveData<Event<FollowersAndFollowingViewModel.FollowersState>>,
            coroutineScope: CoroutineScope
        ): FollowersDataSourceFactory {
            return FollowersDataSourceFactory(query, repository, networkState, coroutineScope)
        }
    }
}
