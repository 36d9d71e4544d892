/*
 * Loads fooders' stories page by page for the Paging library. Each page is fetched through the
 * repository inside the given coroutine scope, and progress is posted as Event-wrapped states on a
 * shared LiveData. loadInitial posts Loading, then Loaded or Failed, and gives Paging the first
 * page with next key 2. loadAfter fetches later pages by key and passes on the key plus one. Both
 * methods update currentTotal and hasMore, and hasMore decides whether loadAfter fetches at all.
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

class StoriesOfFoodersDataSource(
    val repository: Repository,
    val stateLiveData: MutableLiveData<Event<StoriesOfFoodersState>>,
    private val coroutineScope: CoroutineScope
) : PageKeyedDataSource<Int, StoriesView>() {

    /**
     * Running sum of the size field of every page body received, compared with the server's total
     * to tell whether more pages remain.
     */
    var currentTotal = 0
    /**
     * Stays null until a page body arrives, so loadAfter only stops once a load has found
     * currentTotal equal to total.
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
            stateLiveData.postValue(Event(StoriesOfFoodersState(AsyncState.Loading)))
            val fooderResponse = repository.getStoriesOfFooders { exception: Exception ->
                stateLiveData.postValue(
                    Event(
                        StoriesOfFoodersState(
                            AsyncState.Failed(
                                exception,
                                {
                                    // Retry re-runs the whole initial load with the same params
                                    // and callback, which posts Loading again.
                                    loadInitial(params, callback)
                                })
                        )
                    )
                )
            }

            fooderResponse?.let { storiesResponse ->
                storiesResponse.body?.let { storyRes ->
                    currentTotal = storyRes.size
                    // Example: total 25 and a first page of size 10 give currentTotal 10, so
                    // hasMore is true.
                    hasMore = !(storyRes.total == currentTotal)
                    stateLiveData.postValue(
                        Event(
                            StoriesOfFoodersState(
                                AsyncState.Loaded(storyRes.total == 0)
                            )
                        )
                    )
                    // Position 0, no previous key and next key 2, so the first loadAfter asks for
                    // page 2. With placeholders enabled, the total count is the server total;
                    // otherwise it is just the number of items returned.
                    callback.onResult(
                        storyRes.items?.map(::StoriesView) ?: ArrayList(),
                        0,
                        if (params.placeholdersEnabled) storyRes.total else (storyRes.items
                            ?: ArrayList()).size,
                        null,
                        2
                    )
                }
            }

        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StoriesView>
    ) {
        // Once the running total has matched the server total, no request is made and this
        // callback is never called.
        if (hasMore == false) return
        coroutineScope.launch(Dispatchers.Main) {
            val response = repository.getStoriesOfFooders(params.key) { exception: Exception ->
                stateLiveData.postValue(
                    Event(
                        StoriesOfFoodersState(
                            AsyncState.Failed(
                                exception,
                                {
                                    loadAfter(params, callback)
                                })
                        )
                    )
                )
            }
            response?.let {
                it.body?.let { storyResponse ->
                    currentTotal += storyResponse.size
                    // Example: after pages of size 10, 10 and 5 against total 25, currentTotal
                    // reaches 25 and hasMore turns false.
                    hasMore = !(storyResponse.total == currentTotal)
                    callback.onResult(storyResponse.items?.map(::StoriesView) ?: ArrayList(), params.key + 1)
                }
            }

        }
    }

    /**
     * Left empty because loadInitial passes no previous key, so paging only runs forward.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StoriesView>
    ) {

    }
}
