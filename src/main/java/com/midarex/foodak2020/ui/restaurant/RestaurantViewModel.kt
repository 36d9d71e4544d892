/*
 * Loads a brand for the restaurant screen, publishes each step as an Event-wrapped BrandState, and
 * delays search logging. getBrandById posts Loading, then Failed with a retry action that repeats
 * the same lookup, or Loaded with the response body. logSearchEvent logs text only when no newer
 * text replaced it within the delay.
 */
package com.midarex.foodak2020.ui.restaurant

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RestaurantViewModel(private val repository: Repository) : BaseViewModel(repository) {

    private val mutableRestaurantStateLiveData = MutableLiveData<Event<BrandState>>()
    val restaurantStateLiveData: LiveData<Event<BrandState>>
        get() = mutableRestaurantStateLiveData

    private var latestSearchText = ""

    fun getBrandById(brandId: Long, branchId: Long?) {
        // The coroutine runs on Dispatchers.Default, off the main thread, so every update uses
        // postValue; setValue would throw there.
        viewModelScope.launch(Dispatchers.Default) {
            mutableRestaurantStateLiveData.postValue(Event(
                BrandState(
                    AsyncState.Loading
                )
            ))

            val response = repository.findNearestById(brandId, branchId) {
                mutableRestaurantStateLiveData.postValue(Event(BrandState(AsyncState.Failed(it) { getBrandById(brandId, branchId) })))
            }

            // If the body is null, nothing more is posted, so Loading stays the latest state
            // unless the failure callback already posted Failed.
            response?.body.let {
                if(it != null) {
                    mutableRestaurantStateLiveData.postValue(Event(BrandState(
                        AsyncState.Loaded(it))))
                }
            }

        }
    }


    /**
     * Example: "pi" then "piz" within two seconds starts two coroutines; the first finds
     * latestSearchText is "piz" and skips, and the second logs "piz".
     */
    fun logSearchEvent(searchText: String) {
        latestSearchText = searchText
        viewModelScope.launch(Dispatchers.Default) {
            // Only log once the search text has stayed unchanged for the delay
            delay(2000)
            if (latestSearchText == searchText) eventLogger.logSearchRestaurantItems(searchText)
        }
    }

    companion object {
        const val CLOSING_MINS = 60
        const val STATUS_PENDING = "pending"
        const val STATUS_OPEN = "open"
        const val STATUS_BUSY = "busy"
    }


}
