/*
 * On creation, re-resolves the stored user location's delivery zone from its latitude and
 * longitude, saves it, and drops the current cart's order id once the server reports that order as
 * no longer UNPAID. Separately, callers ask whether a local user record exists, either directly or
 * after saving a new location, and the answer arrives on the LiveData as a Loaded state holding a
 * boolean.
 */
package com.midarex.foodak2020.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.address.ZoneRequestBody
import com.midarex.foodak2020.models.order.OrderStatus
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashViewModel(private val repository: Repository): BaseViewModel(repository) {

    private val stateLiveData = MutableLiveData<SplashState>()

    fun getStateLiveData(): LiveData<SplashState> = stateLiveData

    init {
        viewModelScope.launch(Dispatchers.Default) {
            val savedLocation = repository.getUserLocation()

            // Device coordinates are cleared so the re-saved location keeps only the chosen
            // coordinates and zone.
            savedLocation?.deviceLat = null
            savedLocation?.deviceLng = null

            // Without both coordinates no zone lookup happens, and the location is saved with its
            // zone id unchanged.
            if (savedLocation?.latitude != null && savedLocation.longitude != null) {
                repository.getZoneByLatLng(
                    ZoneRequestBody(
                        lat = savedLocation.latitude!!,
                        lng = savedLocation.longitude!!
                    )
                )?.body?.let {
                    savedLocation.locationZoneId = it.zoneId
                    it.zoneName?.let {zoneName ->
                        eventLogger.updateZone(zoneName)
                    }
                }
            }

            savedLocation?.let { repository.saveUserLocation(it) }

            val currentCartOrderId = repository.getCurrentCart()?.cartOrder?.orderId
            currentCartOrderId?.let { orderId ->
                repository.getOrderStatus(orderId) {  }
                    ?.body?.let { order ->
                        if (order.status != OrderStatus.UNPAID) {
                            // The cart is read again and re-saved with a null order id, so an
                            // order past UNPAID stops counting as the open cart.
                            val cart = repository.getCurrentCart()!!
                            cart.cartOrder!!.orderId = null
                            repository.saveCart(cart)
                        }
                    }
            }
        }
    }

    fun checkIfUserExists() {
        viewModelScope.launch(Dispatchers.Default) {
            notifyUserDataExisting()
        }
    }

    fun saveLocation(lat: Double, lng: Double) {
        // The base helper receives notifyUserDataExisting as its callback.
        saveCurrentLocation(lat, lng, ::notifyUserDataExisting)
    }

    /**
     * postValue rather than setValue, since callers run on Dispatchers.Default, off the main
     * thread.
     */
    private suspend fun notifyUserDataExisting() {
        val dataExisting = repository.getUserFromDb() != null
        stateLiveData.postValue(
            SplashState(
                state = AsyncState.Loaded(dataExisting)
            )
        )
    }
}
