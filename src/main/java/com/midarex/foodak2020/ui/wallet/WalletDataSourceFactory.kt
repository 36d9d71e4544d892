/*
 * A Paging factory that builds a fresh WalletDataSource on each create call. Every instance shares
 * one repository, one state LiveData and one coroutine scope, so state events from each
 * regenerated source reach the same observer.
 */
package com.midarex.foodak2020.ui.wallet

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.midarex.foodak2020.models.wallet.WalletTransaction
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.CoroutineScope

class WalletDataSourceFactory(private val repository: Repository, private val statesLiveData: MutableLiveData<Event<WalletState>>, private val coroutineScope: CoroutineScope) : DataSource.Factory<Int, WalletTransaction>() {

    init {
        create()
    }

    companion object {
        fun create(repository: Repository, statesLiveData: MutableLiveData<Event<WalletState>>, coroutineScope: CoroutineScope ): WalletDataSourceFactory{
            return WalletDataSourceFactory(repository, statesLiveData, coroutineScope)
        }
    }

    /**
     * Paging asks for a new instance after invalidation, because an invalidated data source cannot
     * be reused.
     */
    override fun create(): DataSource<Int, WalletTransaction> {
        return WalletDataSource(repository, statesLiveData, coroutineScope)
    }
}
