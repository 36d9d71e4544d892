/*
 * Loads sub-page items for one query from the repository as numbered pages and feeds them to the
 * Paging library, while publishing the loading, failure and loaded states through a shared
 * LiveData. The first page is requested as page 1 and later pages are keyed upward from 2. A
 * running count of received items, checked against the server's total, decides when paging stops.
 * Nothing is fetched before the first page.
 */
package com.midarex.foodak2020.ui.subpage.datasource

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midarex.foodak2020.models.landingpage.SubPageItem
import com.midarex.foodak2020.models.landingpage.SubItemsBodyQuery
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.premium.states.SubItemsEmptyState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubpageItemDataSource(private val repository: Repository,
                            internal val statesLiveData : MutableLiveData<SubItemsEmptyState>,
                            private val coroutineScope: CoroutineScope,
                            private val bodyQuery: SubItemsBodyQuery)
                            : PageKeyedDataSource<Int, SubPageItem>(){

    /**
     * Running count of items received across pages in this instance, shared by loadInitial (which
     * sets it) and loadAfter (which adds to it).
     */
    private var totalItems : Int = 0
    private var hasMore : Boolean? = null

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, SubPageItem>) {

        coroutineScope.launch(Dispatchers.Main) {
            // Reuses the current state copied with this query, or starts a new one, so the failure
            // and success updates below both build on it.
            var state = statesLiveData.value?.copy(bodyQuery) ?: SubItemsEmptyState(bodyQuery)
            statesLiveData.value = state.copy(state = AsyncState.Loading)
            val response = repository.getSubpageItems(bodyQuery.sectionData!!, bodyQuery.getMap(1), {
                // On failure the state becomes Failed with a retry lambda that reruns loadInitial
                // with the same params and callback.
                statesLiveData.value = state.copy(state = AsyncState.Failed(it) {
                    loadInitial(params, callback)
                })
            })

           response?.body?.let {
               totalItems = it.size
               hasMore = it.total != totalItems

               // Loaded is flagged empty when the server total is zero; with placeholders enabled
               // Paging is given the server total, otherwise only the count of items received.
               statesLiveData.value = state.copy(state = AsyncState.Loaded(it.total == 0))
               // page 1 is loaded here, so the next page key is 2 while more items remain
               callback.onResult(it.items ?: ArrayList(), 0, if (params.placeholdersEnabled) it.total else (it.items ?: ArrayList()).size,  null, if (hasMore == true) 2 else null)
            }
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, SubPageItem>) {
        coroutineScope.launch(Dispatchers.Main) {
            var state = statesLiveData.value?.copy(bodyQuery) ?: SubItemsEmptyState(bodyQuery)
            val response = repository.getSubpageItems(bodyQuery.sectionData!!, bodyQuery.getMap(params.key), {
                // The retry lambda requests the same key again.
                statesLiveData.value = state.copy(state = AsyncState.Failed(it) {
                    loadAfter(params, callback)
                })
            })

            response?.body?.let {
                // Example with a total of 45 and pages of 20: after key 2 the count is 40, so key
                // 3 is requested; key 3 adds 5, making 45, and the null key ends paging.
                totalItems += it.size
                hasMore = it.total != totalItems
                // The next key is the current key plus one while more items remain, so key 2 requests key 3.
                callback.onResult(it.items ?: ArrayList(), if (hasMore == true) params.key+1 else null)
            }
        }
    }

    /**
     * Left empty because loadInitial passes a null previous key, so Paging never asks for earlier
     * pages.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, SubPageItem>) {

    }
}
