/*
 * Feeds wallet transactions from the repository into the Paging library and reports progress as
 * one-shot WalletState events. loadInitial posts Loading, fetches the first page, posts Loaded and
 * records a running item count. loadAfter fetches later pages by key, adds to that count and stops
 * once it equals the server total. Either load posts Failed with a lambda that reruns the same
 * call. loadBefore is empty, so paging only moves forward.
 */
package com.midarex.foodak2020.ui.wallet

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.midarex.foodak2020.models.wallet.WalletTransaction
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WalletDataSource(private val repository: Repository, val stateLiveData: MutableLiveData<Event<WalletState>>, private val coroutineScope: CoroutineScope) : PageKeyedDataSource<Int, WalletTransaction>() {

    private var currentTotal = 0
    /**
     * Null until the first page arrives, so only an explicit false blocks loadAfter.
     */
    private var hasMore: Boolean? = null

    companion object {
        val TAG: String = PageKeyedDataSource::class.java.name
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, WalletTransaction>) {
        coroutineScope.launch(Dispatchers.Main) {
            stateLiveData.postValue(Event(WalletState(AsyncState.Loading)))
            val response = repository.getWalletListing {
                stateLiveData.postValue(Event(WalletState(AsyncState.Failed(it){
                    loadInitial(params, callback)
                })))
            }

            response?.body?.let {
                currentTotal = it.size
                // For a total of 25 and a first page of size 10, hasMore becomes true.
                hasMore = it.total != currentTotal
                // The flag is true when the server reports no transactions at all.
                stateLiveData.postValue(Event(WalletState(AsyncState.Loaded(it.total == 0))))
                // The first page sits at position 0. The count is the server total when
                // placeholders are on, else the items received. The next key is 2.
                callback.onResult(it.items?: arrayListOf(), 0, if(params.placeholdersEnabled) it.total else it.items?.size?: 0, null, 2)
            }
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, WalletTransaction>) {

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, WalletTransaction>) {

        // Once the running count reaches the total, no further requests are made.
        if(hasMore == false)
            return

        coroutineScope.launch(Dispatchers.Main) {
            val response = repository.getWalletListing(params.key){
                stateLiveData.postValue(Event(WalletState(AsyncState.Failed(it){
                    loadAfter(params, callback)
                })))
            }

            response?.body?.let {
                currentTotal += it.size
                hasMore = it.total != currentTotal

                // Keys advance by one: a page loaded with key 2 hands back 3.
                callback.onResult( it.items?: arrayListOf(), params.key + 1)
            }
        }
    }

}
