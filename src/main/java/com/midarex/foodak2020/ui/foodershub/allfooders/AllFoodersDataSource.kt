/*
 * Supplies a paged list of FoodersProfile entries for one search query by calling the repository
 * inside the given coroutine scope and posting Loading, Loaded or Failed states, each wrapped in
 * Event, to stateLiveData. loadInitial fetches the repository's default page and gives the pager 2
 * as the next key. Each loadAfter then fetches page params.key and passes on key + 1. currentTotal
 * and hasMore carry the running item count between these calls, so paging stops once the count
 * reaches the server total. A failure posts a Failed state whose retry lambda re-runs the same
 * load with the same params and callback.
 */
package com.midarex.foodak2020.ui.foodershub.allfooders

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AllFoodersDataSource(
    private val query: String,
    private val repository: Repository,
    private val stateLiveData: MutableLiveData<Event<AllFoodersState>>,
    private val coroutineScope: CoroutineScope
) : PageKeyedDataSource<Int, FoodersProfile>() {

    /**
     * Sum of it.size over the first page and every later page, compared with the response total to
     * set hasMore.
     */
    private var currentTotal = 0
    /**
     * Stays null until the first page arrives, so loadAfter is not blocked before the total is
     * known.
     */
    private var hasMore: Boolean? = null

    companion object {
        val TAG: String = PageKeyedDataSource::class.java.name
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, FoodersProfile>
    ) {
        coroutineScope.launch(Dispatchers.Main) {
            stateLiveData.postValue(Event(AllFoodersState(AsyncState.Loading)))
            // First page uses the repository's default page number
            val res = repository.getAllFooders(query = query) {
                stateLiveData.postValue(
                    Event(
                        AllFoodersState(
                            AsyncState.Failed(
                                it
                            ) { loadInitial(params, callback) }
                        )
                    )
                )
            }
            // When the response or its body is null, onResult is not called.
            res?.let { response ->
                response.body?.let {
                    currentTotal = it.size
                    // For example, with a total of 45 and a first page of 20, hasMore is true;
                    // after later pages of 20 and 5, currentTotal is 45 and hasMore becomes false.
                    hasMore = it.total != currentTotal
                    // The Loaded flag is true only when the server total is 0, meaning the query
                    // matched nothing.
                    stateLiveData.postValue(
                        Event(
                            AllFoodersState(
                                AsyncState.Loaded(
                                    it.total == 0
                                )
                            )
                        )
                    )
                    // With placeholders on, the server total sets the full list size; otherwise it
                    // equals the number of items delivered. Null items become an empty list, a
                    // null previous key means no earlier pages, and 2 is the first key loadAfter
                    // requests.
                    callback.onResult(
                        it.items ?: arrayListOf(),
                        0,
                        if (params.placeholdersEnabled) it.total else (it.items ?: arrayListOf()).size,
                        null,
                        2
                    )
                }
            }
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, FoodersProfile>
    ) {
        // Returns without a request once the counted items match the total.
        if (hasMore == false) {
            return
        }
        coroutineScope.launch(Dispatchers.Main) {
            val res = repository.getAllFooders(params.key, query) {
                stateLiveData.postValue(
                    Event(
                        AllFoodersState(
                            AsyncState.Failed(
                                it
                            ) { loadAfter(params, callback) }
                        )
                    )
                )
            }
            res?.let {
                it.body?.let {
                    currentTotal += it.size
                    hasMore = it.total != currentTotal
                    // The next key moves forward one page per call.
                    callback.onResult(it.items ?: arrayListOf(), params.key + 1)
                }
            }
        }
    }

    /**
     * Left empty, so nothing is ever loaded before the first page.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, FoodersProfile>
    ) {
    }
}
