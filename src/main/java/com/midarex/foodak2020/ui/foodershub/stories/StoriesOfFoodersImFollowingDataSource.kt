/*
 * Pages the stories of followed fooders from the repository into the paging library, loading
 * forward only. loadInitial fetches the first page, reports Loading and then Loaded or Failed
 * through stateLiveData, and gives paging 2 as the next key. Each loadAfter fetches params.key and
 * hands back key + 1. currentTotal and hasMore are shared by both loads, so loadAfter stops once
 * the items counted reach the server total. A failure carries a retry lambda that reruns the same
 * load with the same params and callback.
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

class StoriesOfFoodersImFollowingDataSource(
    val repository: Repository,
    val stateLiveData: MutableLiveData<Event<StoriesOfFoodersIamFollowingState>>,
    private val coroutineScope: CoroutineScope
) :
    PageKeyedDataSource<Int, StoriesView>() {


    /**
     * Running count of the items received across all pages, compared with the server total.
     */
    private var currentTotal = 0
    /**
     * Stays null until a page arrives, so loadAfter skips only after a page has shown that the end
     * was reached.
     */
    private var hasMore: Boolean? = null

    companion object {
        val TAG = PageKeyedDataSource::class.java.name
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, StoriesView>
    ) {
        coroutineScope.launch(Dispatchers.Main) {
            stateLiveData.postValue(Event(StoriesOfFoodersIamFollowingState(AsyncState.Loading)))
            val response = repository.getStoriesOfFoodersIamFollowing { e ->
                stateLiveData.postValue(Event(StoriesOfFoodersIamFollowingState(AsyncState.Failed(e) {
                    loadInitial(
                        params,
                        callback
                    )
                })))
            }
            response?.body?.let { body ->
                currentTotal = body.size
                // For example, a total of 25 with 10 received gives true, and 25 received out of
                // 25 gives false.
                hasMore = body.total != currentTotal
                stateLiveData.postValue(
                    Event(
                        StoriesOfFoodersIamFollowingState(
                            AsyncState.Loaded(
                                if (body.total != 0)
                                    false
                                else
                                    true
                            )
                        )
                    )
                )
                callback.onResult(
                    body.items?.map(::StoriesView) ?: ArrayList(),
                    0,
                    if (params.placeholdersEnabled) body.total else (body.items
                        ?: ArrayList()).size,
                    null,
                    2
                )
            }
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StoriesView>
    ) {
        if (hasMore == false) return
        coroutineScope.launch(Dispatchers.Main) {
            // A retry reuses the same key, so the same page is fetched again.
            val response = repository.getStoriesOfFoodersIamFollowing(params.key) { e ->
                stateLiveData.postValue(Event(StoriesOfFoodersIamFollowingState(AsyncState.Failed(e) {
                    loadAfter(
                        params,
                        callback
                    )
                })))
            }
            response?.body?.let { body ->
                currentTotal += body.size
                hasMore = (body.total != currentTotal)
                callback.onResult(body.items?.map(::StoriesView) ?: ArrayList(), params.key + 1)
            }
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, StoriesView>) {
        // Paging runs forward only, so earlier pages are never fetched.
        return
    }
}
