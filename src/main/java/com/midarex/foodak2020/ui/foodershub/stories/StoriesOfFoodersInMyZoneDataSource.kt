/*
 * Pages stories of fooders in the user's zone into a paged list, keyed by an Int page number, for
 * the Paging library. loadInitial fetches the repository's default page, and loadAfter fetches
 * each later page by key. Both post their progress to stateLiveData as one-shot events, and a
 * failure carries a lambda that reruns the same load with the same params and callback.
 * currentTotal and hasMore are shared between the two loads: loadInitial resets them, and
 * loadAfter adds to them, so paging stops once every reported item has arrived.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoriesOfFoodersInMyZoneDataSource(
        val repository: Repository,
        val stateLiveData: MutableLiveData<Event<StoriesOfFoodersInMyZoneState>>,
        private val coroutineScope: CoroutineScope): PageKeyedDataSource<Int, StoriesView>() {


    /**
     * Running count of items received so far, compared against the server's total to decide
     * whether more pages exist.
     */
    private var currentTotal = 0
    /**
     * Null until the first page arrives, so loadAfter is not blocked before then.
     */
    private var hasMore: Boolean? = null

    companion object {
        val TAG: String = PageKeyedDataSource::class.java.name
    }

    override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<Int, StoriesView>
    ) {
        coroutineScope.launch(Dispatchers.Main) {
            stateLiveData.postValue(Event(StoriesOfFoodersInMyZoneState(AsyncState.Loading)))
            // The first page uses the repository's default page number
            repository.getStoriesOfFoodersInMyZone { error ->
                stateLiveData.postValue(
                        Event(StoriesOfFoodersInMyZoneState(
                                AsyncState.Failed(
                                        error,
                                        { loadInitial(params, callback) }
                                )
                        ))
                )
            }.let { response ->
                response?.body?.let {
                    currentTotal = it.size
                    // For example, a total of 25 with a first page of 10 gives true.
                    hasMore = it.total != currentTotal
                    stateLiveData.postValue(
                            Event(StoriesOfFoodersInMyZoneState(
                                    AsyncState.Loaded(it.total == 0)))
                    )

                    // The previous key is null, matching the empty loadBefore. The next key is 2,
                    // so the first loadAfter requests page 2 and then hands on 3.
                    callback.onResult(it.items?.map(::StoriesView) ?: ArrayList(),
                            0,
                            if(params.placeholdersEnabled) it.total else (it.items?: ArrayList()).size
                            ,null,2
                    )

                }
            }



        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, StoriesView>) {
        // Returns without calling the callback, so Paging asks for no further pages.
        if (hasMore == false) return
        coroutineScope.launch(Dispatchers.Main) {
            repository.getStoriesOfFoodersInMyZone(params.key, { error ->
                stateLiveData.postValue(
                        Event(StoriesOfFoodersInMyZoneState(
                                AsyncState.Failed(
                                        error,
                                        { loadAfter(params, callback) }
                                )
                        ))
                )
            }).let { response ->
                response?.body?.let {
                    // With a total of 25 and pages of 10, 10 and 5, the count reaches 25 and
                    // hasMore becomes false.
                    currentTotal += it.size
                    hasMore = it.total != currentTotal
                    callback.onResult(it.items?.map(::StoriesView) ?: ArrayList(), params.key + 1)
                }
            }
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, StoriesView>) {
    }
}
