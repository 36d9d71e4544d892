/*
 * Supplies follower profiles page by page to the Android paging library, with integer page keys
 * and forward-only loading. loadInitial fetches the first page, and loadAfter fetches each
 * following page. Both report progress and failures through the shared stateLiveData as one-shot
 * Events. Each failure event carries a retry action that re-runs the same load with the original
 * params and callback. currentTotal and hasMore are carried from each load to the next so that
 * loadAfter can stop once every profile has been received.
 */
package com.midarex.foodak2020.ui.foodershub.followers

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event
import com.midarex.foodak2020.viewmodels.FollowersAndFollowingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FollowersDataSource(
    private val query: String,
    private val repository: Repository,
    internal val stateLiveData: MutableLiveData<Event<FollowersAndFollowingViewModel.FollowersState>>,
    private val coroutineScope: CoroutineScope
) : PageKeyedDataSource<Int, FoodersProfile>() {

    companion object {
        val TAG = PageKeyedDataSource::class.java.name
    }

    /**
     * Running count of profiles received so far, built up from each page's size.
     */
    private var currentTotal = 0
    /**
     * Stays null until the first page arrives; loadAfter skips only on false, so null lets it
     * continue.
     */
    private var hasMore: Boolean? = null

    /**
     * The first request sends no page key. The next key is then set to 2, which implies the first
     * page counts as page 1.
     */
    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, FoodersProfile>) {
        coroutineScope.launch(Dispatchers.Main) {
            stateLiveData.postValue(
                Event(FollowersAndFollowingViewModel.FollowersState(AsyncState.Loading))
            )
            val response = repository.getFollowers(query = query) { e ->
                stateLiveData.postValue(
                    Event(
                        FollowersAndFollowingViewModel.FollowersState(
                            AsyncState.Failed(failed = e, action = { loadInitial(params, callback) })
                        )
                    )
                )
            }
            // When the response or body is null, nothing is posted and the callback is not called.
            response?.body?.let { body ->
                currentTotal = body.size
                // For example, total 45 with a first page of 20 sets hasMore true; after pages of
                // 20 and 5, currentTotal reaches 45 and hasMore becomes false.
                hasMore = body.total != currentTotal

                stateLiveData.postValue(
                    Event(
                        FollowersAndFollowingViewModel.FollowersState(
                            AsyncState.Loaded(result = body.total == 0)
                        )
                    )
                )

                callback.onResult(
                    body.items ?: arrayListOf(),
                    0, if (params.placeholdersEnabled) body.total else (body.items ?: arrayListOf()).size,
                    null, 2
                )
            }
        }
    }

    /**
     * Paging runs forward only, so this is a no-op and the initial previous key is null.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, FoodersProfile>) {}

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, FoodersProfile>) {
        if (hasMore == false)
            return
        coroutineScope.launch(Dispatchers.Main) {
            repository.getFollowers(params.key, query) { e ->
                stateLiveData.postValue(
                    Event(
                        FollowersAndFollowingViewModel.FollowersState(
                            AsyncState.Failed(failed = e, action = { loadAfter(params, callback) })
                        )
                    )
                )
            }?.body?.let { body ->
                currentTotal += body.size
                hasMore = body.total != currentTotal

                callback.onResult(
                    body.items ?: arrayListOf(),
                    params.key + 1
                )
            }
        }
    }

}
