/*
 * Hands the paging library data sources of OrderDetails keyed by Int. Every source it builds
 * shares this factory's repository, OrdersState LiveData and coroutine scope.
 */
package com.midarex.foodak2020.repository.datasource.orders

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.order.OrdersState

import kotlinx.coroutines.CoroutineScope

class OrdersDataSourceFactory(
    private val repository: Repository,
    private val statesLiveData: MutableLiveData<OrdersState>,
    private val coroutineScope: CoroutineScope
) : DataSource.Factory<Int, OrderDetails>() {

    companion object {
        fun create(
            repository: Repository,
            statesLiveData: MutableLiveData<OrdersState>,
            coroutineScope: CoroutineScope
        ): OrdersDataSourceFactory {
            return OrdersDataSourceFactory(repository, statesLiveData, coroutineScope)
        }
    }

    init {
        create()
    }

    /**
     * A new OrdersDataSource starts with its own page count, while its state updates still go to
     * the shared statesLiveData.
     */
    override fun create(): DataSource<Int, OrderDetails> {
        return OrdersDataSource(repository, statesLiveData, coroutineScope)
    }
}
