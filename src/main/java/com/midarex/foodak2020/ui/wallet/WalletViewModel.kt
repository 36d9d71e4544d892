/*
 * Serves wallet data to the UI as LiveData: a paged transaction list and the wallet details.
 * getWalletListing builds the list from WalletDataSourceFactory and hands it stateLiveData and
 * viewModelScope. getWalletDetails fetches on a background coroutine and posts Loading, then
 * Loaded or Failed.
 */
package com.midarex.foodak2020.ui.wallet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.wallet.WalletDetails
import com.midarex.foodak2020.models.wallet.WalletTransaction
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WalletViewModel(private val repository: Repository) : BaseViewModel(repository = repository) {
    private val stateLiveData = MutableLiveData<Event<WalletState>>()
    internal val walletDetailsStateLiveData = MutableLiveData<WalletDetailsState>()

    fun getStateLiveData(): LiveData<Event<WalletState>> = stateLiveData

    /**
     * Stays uninitialized until getWalletListing runs, and reading it before then throws.
     */
    lateinit var listLiveData: LiveData<PagedList<WalletTransaction>>

    /**
     * Each call replaces listLiveData. The first load asks for 20 items, later pages for 10 each,
     * and the next page is fetched within 2 items of the edge.
     */
    fun getWalletListing(): LiveData<PagedList<WalletTransaction>> {
        listLiveData = WalletDataSourceFactory.create(repository, stateLiveData, viewModelScope)
            .toLiveData(
                PagedList.Config.Builder()
                    .setEnablePlaceholders(true)
                    .setInitialLoadSizeHint(20)
                    .setPrefetchDistance(2)
                    .setPageSize(10)
                    .build()
            )

        return listLiveData
    }

    data class WalletDetailsState(val state: AsyncState<WalletDetails> = AsyncState.Init)

    fun getWalletDetailsStateLiveData(): LiveData<WalletDetailsState> = walletDetailsStateLiveData

    fun getWalletDetails() {
        // Runs off the main thread, so each update uses postValue.
        viewModelScope.launch(Dispatchers.Default) {
            walletDetailsStateLiveData.postValue(WalletDetailsState(AsyncState.Loading))
            // The error callback posts Failed with a retry that calls getWalletDetails again. A
            // null response or body posts nothing after Loading.
            val response = repository.getWalletDetails {
                walletDetailsStateLiveData.postValue(WalletDetailsState(AsyncState.Failed(it) {
                    getWalletDetails()
                }))
            }

            response?.body?.let {
                walletDetailsStateLiveData.postValue(WalletDetailsState(AsyncState.Loaded(it)))
            }
        }
    }
}
