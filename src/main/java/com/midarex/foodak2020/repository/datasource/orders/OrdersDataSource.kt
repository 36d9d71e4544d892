/*
 * Pages through a user's orders, fetching ten per request with repository.getOrders(page, 10);
 * pages start at 1. loadInitial also publishes the in-progress orders and a loading, loaded or
 * failed state into statesLiveData. loadAfter then appends further pages of previous orders. The
 * two methods share currentTotal and hasMore, so loadInitial must run first to set them. A failure
 * stores a Failed state whose retry lambda reruns the same load with the same params and callback.
 */
package com.midarex.foodak2020.repository.datasource.orders

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.order.OrdersState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrdersDataSource(
    private val repository: Repository,
    internal val statesLiveData: MutableLiveData<OrdersState>,
    private val coroutineScope: CoroutineScope
) : PageKeyedDataSource<Int, OrderDetails>() {

    /**
     * Running count of previous orders received across loaded pages. It is compared with the
     * server's total to decide whether another page exists.
     */
    private var currentTotal = 0
    private var hasMore = true


    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, OrderDetails>
    ) {
        // Runs on Main because statesLiveData.value is assigned directly, which LiveData allows
        // only on the main thread.
        coroutineScope.launch(Dispatchers.Main) {
            // Falls back to a default OrdersState when nothing has been published yet. Each copy
            // keeps the other fields of this snapshot.
            val currentState = statesLiveData.value ?: OrdersState()
            statesLiveData.value = currentState.copy(AsyncState.Loading)
            // The lambda handles failure. If the response or its body is null, the callback is
            // never invoked and the list stays unloaded until retry.
            val response = repository.getOrders(1, 10) {
                statesLiveData.value =
                    currentState.copy(AsyncState.Failed(it) { loadInitial(params, callback) })
            }

            val body = response?.body
            if (body != null) {
                val inProgressList = body.inProgress ?: arrayListOf()
                val previousResponse = body.previous
                if (previousResponse != null) {
                    currentTotal = previousResponse.size
                    // Example: total 25 with size 10 gives hasMore true and a next key of 2. Total
                    // 8 with size 8 gives false and no next key.
                    hasMore = previousResponse.total != currentTotal
                    // The Loaded flag is true only when there are neither in-progress nor previous
                    // orders.
                    statesLiveData.value = currentState.copy(
                        AsyncState.Loaded(
                            inProgressList.isEmpty() && currentTotal == 0
                        ),
                        currentOrders = inProgressList
                    )

                    // Position 0 plus the server total as the full count lets the list size itself
                    // ahead of later pages. The next key is 2 because page 1 was just fetched.
                    callback.onResult(
                        previousResponse.items ?: arrayListOf(),
                        0,
                        if (hasMore) previousResponse.total else currentTotal,
                        null,
                        if (hasMore) 2 else null
                    )
                } else {
                    // With no previous-orders section there is nothing to page, so an empty result
                    // ends loading.
                    hasMore = false
                    statesLiveData.value = currentState.copy(
                        AsyncState.Loaded(inProgressList.isEmpty()),
                        currentOrders = inProgressList
                    )
                    callback.onResult(arrayListOf(), 0, 0, null, null)
                }
            }
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, OrderDetails>) {

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, OrderDetails>) {
        // Unlike loadInitial, this method publishes no Loading state before the request.
        coroutineScope.launch(Dispatchers.Main) {
            val currentState = statesLiveData.value ?: OrdersState()
            val response =
                repository.getOrders(params.key, 10) {
                    statesLiveData.value =
                        currentState.copy(AsyncState.Failed(it) { loadAfter(params, callback) })
                }

            val respBody = response?.body?.previous
            if (respBody != null) {

                // Example: after 10 initial orders, page 2 brings 10 more, so the count is 20 of
                // 25 and the next key is 3. Page 3 brings 5, reaching 25, so the key is null and
                // paging stops.
                currentTotal += respBody.size
                hasMore = respBody.total != currentTotal

                callback.onResult(
                    respBody.items ?: arrayListOf(),
                    if (hasMore) params.key + 1 else null
                )
            }
        }
    }

}
