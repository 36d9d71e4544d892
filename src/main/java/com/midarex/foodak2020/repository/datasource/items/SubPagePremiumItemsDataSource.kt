/*
 * Loads sub-page items page by page for the paging library, asking the repository for the page
 * number that the query map carries. loadInitial fetches page 1 and hands Paging the next key 2,
 * and each loadAfter fetches its key and hands on key plus one. Both publish failure states with a
 * retry action to the shared LiveData.
 */
package com.midarex.foodak2020.repository.datasource.items

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.midarex.foodak2020.models.landingpage.SubPageItem
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.premium.states.SubItemsEmptyState
import com.midarex.foodak2020.models.landingpage.SubItemsBodyQuery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubPagePremiumItemsDataSource(
        private val repository: Repository,
        internal val statesLiveData: MutableLiveData<SubItemsEmptyState>,
        private val coroutineScope: CoroutineScope,
        private val bodyQuery: SubItemsBodyQuery
) : PageKeyedDataSource<Int, SubPageItem>() {

    /**
     * Running count of items received: set by loadInitial and added to by each loadAfter.
     */
    private var currentTotal: Int = 0
    /**
     * Whether the counted items fall short of the reported total. For example, a total of 45 after
     * pages of 20 and 20 gives true; then a last page of 5 gives false.
     */
    private var hasMore: Boolean? = null


    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, SubPageItem>) {

        // Runs on the main dispatcher because LiveData.value may only be set from the main thread.
        coroutineScope.launch(Dispatchers.Main) {

            var currentState = (statesLiveData.value ?: SubItemsEmptyState(bodyQuery)).copy(bodyQuery = bodyQuery)
            statesLiveData.value = currentState.copy(
                    state = AsyncState.Loading
            )
            val queryMap = bodyQuery.getMap(1)

            // On failure the state becomes Failed with a retry that reruns this load with the same
            // params and callback.
            val response =
                    repository.getPremiumAppetiteItems(
                            queries = queryMap,
                            onError = {
                                statesLiveData.value = currentState.copy(
                                        state = AsyncState.Failed(it) { loadInitial(params, callback) }
                                )
                            })

            response?.body?.let { responseBody ->

                currentTotal = responseBody.size
                hasMore = responseBody.total != currentTotal
                // Loaded carries true only when the server reports a total of zero, marking an
                // empty result.
                statesLiveData.value = currentState.copy(
                        state = AsyncState.Loaded(responseBody.total == 0)
                )
                // first page is 1, so the next page key is 2
                callback.onResult(responseBody.items ?: ArrayList(), 0,
                        if (params.placeholdersEnabled) responseBody.total else (responseBody.items
                                ?: ArrayList()).size, null, 2)


            }

        }
    }

    /**
     * Left empty: loadInitial passes a null previous key, so there is no page before the first.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, SubPageItem>) {
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, SubPageItem>) {


        coroutineScope.launch(Dispatchers.Main) {

            // No Loading state is published while appending, so observers keep the previous state
            // unless a failure arrives.
            var currentState = (statesLiveData.value ?: SubItemsEmptyState(bodyQuery)).copy(bodyQuery = bodyQuery)


            val queryMap = bodyQuery.getMap(params.key)

            val response =
                    repository.getPremiumAppetiteItems(
                            queries = queryMap,
                            onError = {
                                statesLiveData.value = currentState.copy(
                                        state = AsyncState.Failed(it) { loadAfter(params, callback) }
                                )
                            })

            response?.body?.let { responseBody ->

                currentTotal += responseBody.size
                hasMore = responseBody.total != currentTotal

                // The next key is the current one plus one; for example, key 2 requests page 2 and
                // hands Paging 3.
                callback.onResult(responseBody.items ?: ArrayList(), params.key.toInt() + 1)


            }

        }


    }

}
