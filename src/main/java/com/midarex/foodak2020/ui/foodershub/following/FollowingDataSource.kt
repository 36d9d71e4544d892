/*
 * Loads following profiles for a query string into the Paging library, one page at a time. Each
 * page comes from the repository inside the given coroutine scope. Loading, loaded and failed
 * states go out through the shared LiveData as one-shot events. loadInitial must run first, since
 * currentTotal and hasMore carry the running count into the loadAfter calls that follow.
 */
package com.midarex.foodak2020.ui.foodershub.following

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event
import com.midarex.foodak2020.viewmodels.FollowersAndFollowingViewModel.FollowingsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FollowingDataSource(
    private val query: String,
    private val repository: Repository,
    internal val stateLiveData: MutableLiveData<Event<FollowingsState>>,
    private val coroutineScope: CoroutineScope
) : PageKeyedDataSource<Int, FoodersProfile>() {


    companion object {
        val TAG: String = PageKeyedDataSource::class.java.name
    }


    /**
     * Running count of items received so far. It is compared with the server's total to decide
     * whether another page exists.
     */
    private var currentTotal: Int = 0
    /**
     * Null until the first page arrives, so loadAfter goes ahead unless a page has set this to
     * false.
     */
    private var hasMore: Boolean? = null

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, FoodersProfile>
    ) {

        coroutineScope.launch(Dispatchers.Main) {

            stateLiveData.postValue(Event(FollowingsState(AsyncState.Loading)))

            // The first page uses the repository's default offset
            val response = repository.getFollowings(query = query) {
                // On failure, the state carries a retry action that reruns loadInitial with the
                // same params and callback, which posts Loading again.
                stateLiveData.postValue(Event(FollowingsState(AsyncState.Failed(it) {
                    loadInitial(params, callback)
                })))
            }
            // If the response or its body is null, the callback is never called.
            response?.let {
                it.body?.let { listBody ->
                    currentTotal = listBody.size

                    // Example: with a total of 45 and pages of 20, the count runs 20, then 40,
                    // then 45. Only the last equals the total and sets hasMore to false.
                    hasMore = when (currentTotal) {
                        listBody.total -> false
                        else -> true
                    }

                    val emptyList = when (listBody.total) {
                        0 -> true
                        else -> false
                    }

                    stateLiveData.postValue(Event(FollowingsState(AsyncState.Loaded(emptyList))))
                    // A null previous key means no earlier page is ever requested, and next key 2
                    // makes the first loadAfter ask for page 2. With placeholders on, the total
                    // count is the server total; otherwise it is just this page's item count.
                    callback.onResult(
                        listBody.items ?: arrayListOf(),
                        0,
                        when (params.placeholdersEnabled) {
                            true -> {
                                listBody.total
                            }
                            else -> {
                                listBody.items?.size ?: 0
                            }
                        },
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
        // Once the count has reached the total, no request is made and the callback is not called,
        // which ends the list.
        if (hasMore == false)
            return

        coroutineScope.launch(Dispatchers.Main) {
            val response = repository.getFollowings(params.key, query) {
                // The retry reruns loadAfter with the same key and callback, without posting a
                // Loading state.
                stateLiveData.postValue(Event(FollowingsState(AsyncState.Failed(it) {
                    loadAfter(
                        params,
                        callback
                    )
                })))
            }

            response?.let {
                it.body?.let { listBody ->
                    currentTotal += listBody.size

                    hasMore = when (currentTotal) {
                        listBody.total -> false
                        else -> true
                    }

                    // Each page passes key + 1, so keys run 2, 3, 4 after the initial page.
                    callback.onResult(
                        listBody.items ?: arrayListOf(),
                        (params.key + 1)
                    )

                }

            }
        }

    }


    /**
     * Left empty because the initial page reports a null previous key, so nothing earlier is
     * requested.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, FoodersProfile>
    ) {
    }
}
