/*
 * Exposes three LiveData streams to the order screens: a paged order history, one order's
 * tracking, and one order's details. The paged list is merged into a MediatorLiveData state that
 * the data source factory also receives. Tracking and details are fetched in viewModelScope
 * coroutines that post Loading, then Failed with a retry action or Loaded. Calling getOrders again
 * rebuilds the pager.
 */
package com.midarex.foodak2020.ui.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.repository.datasource.orders.OrdersDataSourceFactory
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OrdersViewModel(private val repository: Repository) : BaseViewModel(repository) {

    /**
     * Mediator so that each rebuilt paged list can be attached as a source; it starts without a
     * value.
     */
    private val mutableOrdersState = MediatorLiveData<OrdersState>()
    private var ordersLiveData: LiveData<PagedList<OrderDetails>>? = null
    val ordersStateLiveData: LiveData<OrdersState> get() = mutableOrdersState

    //get orders
    fun getOrders() {
        // Detaches the previous pager before replacing it, so repeated calls leave only one list
        // feeding the state.
        ordersLiveData?.let { mutableOrdersState.removeSource(it) }
        // With these settings the first load asks for about 30 items, later pages bring 10, and
        // the next page is requested when fewer than 30 unread items remain ahead.
        ordersLiveData = OrdersDataSourceFactory(repository, mutableOrdersState, viewModelScope)
            .toLiveData(
                PagedList.Config.Builder()
                    .setEnablePlaceholders(true)
                    .setInitialLoadSizeHint(30)
                    .setPrefetchDistance(30)
                    .setPageSize(10)
                    .build()
            )

        ordersLiveData?.let {
            mutableOrdersState.removeSource(it)
            // Merges each new page list into the current state; while that state is still null the
            // copy is null too, so lists only appear after something else has set a state.
            mutableOrdersState.addSource(it) { pageList ->
                mutableOrdersState.value = mutableOrdersState.value?.copy(previousOrders = pageList)
            }
        }
    }

    //order tracking
    private val mutableOrderTrack = MutableLiveData<Event<OrderTrackState>>()
    val orderTrackLiveData: LiveData<Event<OrderTrackState>> get() = mutableOrderTrack
    fun getOrderTracking(orderId: Long, checkPayment: Boolean = false) {
        // Runs off the main thread, which is why every update goes through postValue.
        viewModelScope.launch(Dispatchers.Default) {
            if (checkPayment) {
                // short wait before fetching the tracking after a payment
                delay(1000L)
            }
            mutableOrderTrack.postValue(Event(OrderTrackState(AsyncState.Loading)))
            val response = repository.getOrderTrack(orderId) {
                // The retry lambda calls again without checkPayment, so a retry skips the
                // one-second wait.
                mutableOrderTrack.postValue(Event(OrderTrackState(AsyncState.Failed(it) {
                    getOrderTracking(orderId)
                })))
            }
            // Loaded is posted only when both the response and its body are non-null.
            response?.body?.let {
                mutableOrderTrack.postValue(Event(OrderTrackState(AsyncState.Loaded(it))))
            }
        }
    }

    //order
    private val mutableOrder = MutableLiveData<Event<OrderState>>()
    val orderLiveData: LiveData<Event<OrderState>> get() = mutableOrder
    fun getOrderDetails(orderId: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            mutableOrder.postValue(Event(OrderState(AsyncState.Loading)))
            // Follows the same Loading, Failed-with-retry, Loaded sequence as tracking; the retry
            // refetches the same orderId.
            val response = repository.getOrderDetails(orderId) {
                mutableOrder.postValue(Event(OrderState(AsyncState.Failed(it) {
                    getOrderDetails(orderId)
                })))
            }
            response?.body?.let {
                mutableOrder.postValue(Event(OrderState(AsyncState.Loaded(it))))
            }
        }
    }
}
