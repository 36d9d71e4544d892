/*
 * Loads the stories landing list for the paging library, forward only, starting at page 1. Each
 * load runs on the main dispatcher of the given scope and fetches one page from the repository,
 * built from the query. It writes loading, failed or loaded status into the shared state LiveData,
 * and a failure carries a retry that reruns the same load.
 */
package com.midarex.foodak2020.repository.datasource.stories

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.models.foodershub.stories.StoryBodyQuery
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.premium.states.StoryEmptyState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoriesLandingDataSource(
    internal val repository: Repository,
    internal val stateLiveData: MutableLiveData<StoryEmptyState>,
    private val coroutineScope: CoroutineScope,
    internal val bodyQuery: StoryBodyQuery
): PageKeyedDataSource<Int, StoriesView>() {
    /**
     * Sum of page sizes received so far; compared with the server's total to decide whether more
     * pages exist.
     */
    internal var currentTotal = 0
    /**
     * Stays null until a page arrives, so loadAfter is not blocked before then; becomes false once
     * currentTotal equals total.
     */
    internal var hasMore: Boolean? = null

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, StoriesView>
    ) {
        coroutineScope.launch(Dispatchers.Main) {
            // Copies the current state so its other fields survive and only state changes; falls
            // back to a default when nothing has been posted yet.
            val st = stateLiveData.value?.copy() ?: StoryEmptyState()
            stateLiveData.value = st.copy(state = AsyncState.Loading)

            // On error the callback posts Failed with a retry that calls loadInitial again with
            // the same params and callback.
            val resp = repository.getStoriesLandingPage(bodyQuery.getMap(1)) {ex->
                stateLiveData.value = st.copy(state = AsyncState.Failed(ex, action = {
                    loadInitial(params, callback)
                }))
            }
            resp?.body?.let {
                currentTotal = it.size
                hasMore = it.total != currentTotal
                // Position 0, previous key null and next key 2, since page 1 was just loaded; with
                // placeholders the full total is reported so the list can size itself.
                callback.onResult(it.items.orEmpty().map(::StoriesView), 0,
                    if (params.placeholdersEnabled)
                        it.total
                    else
                        it.items.orEmpty().size, null, 2)
                // Loaded gets true when the server reports zero stories.
                stateLiveData.value = st.copy(state = AsyncState.Loaded(
                    it.total == 0))

            }
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, StoriesView>) {
        // Example: total 25 with pages of 10, 10 and 5 gives currentTotal 25 after the third page,
        // so hasMore is false and later calls return at once.
        if (hasMore == false) return
        coroutineScope.launch(Dispatchers.Main) {
            val st = stateLiveData.value?.copy() ?: StoryEmptyState()
            val resp = repository.getStoriesLandingPage(bodyQuery.getMap(params.key)) {
                stateLiveData.value = st.copy(state = AsyncState.Failed(it, action = {
                    loadAfter(params, callback)
                }))
            }
            resp?.body?.let {
                currentTotal += it.size
                hasMore = it.total != currentTotal
                // The next key is this key plus one; unlike loadInitial, this path posts no
                // Loading or Loaded state.
                callback.onResult( it.items.orEmpty().map(::StoriesView), params.key + 1)
            }
        }
    }

    /**
     * Left empty because the first page reports no previous key.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, StoriesView>) {}

}
