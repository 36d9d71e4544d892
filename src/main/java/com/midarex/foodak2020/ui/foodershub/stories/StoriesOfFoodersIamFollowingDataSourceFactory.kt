/*
 * Supplies Paging with StoriesOfFoodersImFollowingDataSource instances, each built from the same
 * repository, state LiveData and coroutine scope held here. As a result, all of them report on one
 * LiveData of StoriesOfFoodersIamFollowingState events. The companion create only wraps the
 * constructor.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope

class StoriesOfFoodersIamFollowingDataSourceFactory constructor(
    private val repository: Repository,
    private val networkState: MutableLiveData<Event<StoriesOfFoodersIamFollowingState>>,
    private val coroutineScope: CoroutineScope
) : DataSource.Factory<Int, StoriesView>() {

    init {
        // The data source created here is discarded; only the ones returned from create() reach
        // Paging.
        create()
    }

    companion object {
        fun create(
            repository: Repository,
            networkState: MutableLiveData<Event<StoriesOfFoodersIamFollowingState>>,
            coroutineScope: CoroutineScope
        ): StoriesOfFoodersIamFollowingDataSourceFactory {
            return StoriesOfFoodersIamFollowingDataSourceFactory(
                repository,
                networkState,
                coroutineScope
            )
        }
    }

    override fun create(): DataSource<Int, StoriesView> {
        // Each call returns a new instance rather than reusing one, as a Paging factory must after
        // invalidation.
        return StoriesOfFoodersImFollowingDataSource(repository, networkState, coroutineScope)
    }
}
