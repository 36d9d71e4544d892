/*
 * Builds the AllFoodersDataSource instances that the paging library asks for. Every instance gets
 * the same query, repository, state LiveData and coroutine scope, so a replacement data source
 * keeps posting to the same state holder.
 */
package com.midarex.foodak2020.ui.foodershub.allfooders

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope

class AllFoodersDataSourceFactory(
    private val query: String,
    private val repository: Repository,
    private val networkState: MutableLiveData<Event<AllFoodersState>>,
    private val coroutineScope: CoroutineScope
) : DataSource.Factory<Int, FoodersProfile>() {

    companion object {
        /**
         * Forwards the same four arguments to the constructor.
         */
        fun create(
            query: String,
            repository: Repository,
            networkState: MutableLiveData<Event<AllFoodersState>>,
            coroutineScope: CoroutineScope
        ) = AllFoodersDataSourceFactory(query, repository, networkState, coroutineScope)
    }

    init {
        // Builds one data source during construction and discards the result.
        create()
    }

    override fun create(): DataSource<Int, FoodersProfile> {
        return AllFoodersDataSource(
            query,
            repository,
            networkState,
            coroutineScope
        )
    }
}
