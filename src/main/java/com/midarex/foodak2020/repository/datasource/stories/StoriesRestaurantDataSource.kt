/*
 * Feeds the paging library with pages of StoryUser fetched through
 * repository.getStoriesLandingPage. It also reports loading, loaded and failed states through
 * stateLiveData, wrapped in Event. Pages are keyed by number: loadInitial fetches page 1 and hands
 * back next key 2, and each loadAfter fetches params.key and hands back key + 1. hasMore and
 * currentTotal compare the running count from the response size fields with the server's total, so
 * loadAfter stops once they match.
 */
package com.midarex.foodak2020.repository.datasource.stories

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midarex.foodak2020.models.foodershub.stories.StoryBodyQuery
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.brandmedia.stories.StoriesState
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoriesRestaurantDataSource(
    private val repository: Repository,
    internal val stateLiveData: MutableLiveData<Event<StoriesState>>,
    private val coroutineScope: CoroutineScope,
    private val bodyQuery: StoryBodyQuery
) : PageKeyedDataSource<Int, StoryUser>() {

    /**
     * Stays null until the first page arrives; only false blocks loadAfter, so null still lets
     * loads proceed.
     */
    private var hasMore: Boolean? = null
    /**
     * Running sum of the size fields of the pages received so far.
     */
    private var currentTotal: Int = 0

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, StoryUser> ) {

        coroutineScope.launch(context = Dispatchers.Main) {
            // Loading is posted only for the first page; later pages post no loading state.
            stateLiveData.postValue(Event(StoriesState(state = AsyncState.Loading)))

            val response = repository.getStoriesLandingPage(
                bodyQuery.getMap(1)
            ) {
                // On failure, expose a retry that reloads the initial page
                stateLiveData.postValue(Event(
                    StoriesState(
                        AsyncState.Failed(it) { loadInitial(params, callback)}
                    )
                ))
            }
            // A null response means the failure lambda above has already posted a Failed state, so
            // nothing is handed to the callback.
            if (response != null) {
                val responseData = response.body

                responseData?.let {
                    // The first page resets the count, e.g. total 25 and size 10 gives hasMore
                    // true; pages of 10 and then 5 bring it to 25 and hasMore to false.
                    currentTotal = responseData.size
                    hasMore = responseData.total != currentTotal

                    stateLiveData.postValue(Event(
                        StoriesState(AsyncState.Loaded(responseData.total == 0))
                    ))

                    // Position 0 and a null previous key mark this as the start of the list; the
                    // count is the server total with placeholders, else just this page's item
                    // count.
                    callback.onResult(
                        responseData.items ?: mutableListOf(),
                        0,
                        if (params.placeholdersEnabled) responseData.total
                        else responseData.items?.size ?: 0,
                        null,
                        2
                    )
                }

            }
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StoryUser>) {

        // Returns without calling the callback, so paging simply stops asking for more pages.
        if (hasMore == false) {
            return
        }

        coroutineScope.launch (
            context = Dispatchers.Main) {

            val response = repository.getStoriesLandingPage(bodyQuery.getMap(params.key)) {
                // On failure, expose a retry that reloads this page
                stateLiveData.postValue(Event(
                    StoriesState(
                        AsyncState.Failed(it) { loadAfter(params, callback)}
                    )
                ))
            }

            if (response != null) {

                val responseData = response.body
                responseData?.let {
                    currentTotal += it.size
                    hasMore = currentTotal != responseData.total

                    // The next key is this page's key plus one, keeping pages sequential.
                    callback.onResult(
                        responseData.items ?: mutableListOf(),
                        params.key + 1
                    )
                }

            }
        }
    }

    /**
     * Only forward paging is used, since the initial load passes no previous key.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StoryUser>) {
    }
}
