/*
 * Backs the address screens: it loads, adds, edits and deletes addresses through the repository
 * and reports each call's progress as one-shot Event-wrapped states on two LiveData streams, one
 * for the list and one for a single address. The address list and current location are exposed
 * straight from the repository's LiveData, while this class writes to the local database and to
 * the saved user location. getAddresses can also start a background check. If the device is at
 * least a remote-config distance from the selected point, the check moves the selection to the
 * device position and resolves its zone and name. It then attaches the nearest saved address.
 */
package com.midarex.foodak2020.ui.address

import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.address.AddEditAddressRequestBody
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.address.ZoneRequestBody
import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class AddressViewModel(private val repository: Repository) : BaseViewModel(repository) {
  
  companion object {
    /**
     * Scales the remote-config limit before it is compared with Location.distanceTo results, which
     * are in meters; a config value of 2 becomes 2000.0f.
     */
    private const val DISTANCE_MULT = 1000.0f
  }
  
  private val mutableAddressesStateLiveData = MutableLiveData<Event<AddressesState>>()
  private val mutableAddressStateLiveData = MutableLiveData<Event<AddressState>>()
  
  val addressesLiveData = repository.addressesLiveData
  val currentLocationLiveData = repository.userLocationLiveData
  val addressesStateLiveData: LiveData<Event<AddressesState>>
    get() = mutableAddressesStateLiveData
  
  val addressStateLiveData: LiveData<Event<AddressState>>
    get() = mutableAddressStateLiveData
  
  /**
   * Holds the latest location check so that a new check can cancel the previous one and wait for
   * it before touching the saved user location.
   */
  private var locationCheckJob: Job? = null
  
  /**
   * Passes an empty failure callback and yields the first nearby place's name, or null when the
   * result, its list or that list's first entry is missing.
   */
  private suspend fun getKnownNameFromLatLng(lat: Double, lng: Double): String? =
    repository.getGoogleNearbyPlaces(lat, lng) { }?.results?.takeIf {
      it.isNotEmpty()
    }?.get(0)?.name
  
  /*checks user's locations and automatically adjusts the user location tab accordingly*/
  private fun checkUserCurrentLocation() {
    val previousCheck = locationCheckJob
    locationCheckJob = viewModelScope.launch(Dispatchers.Default) {
      // Cancelling and joining the previous job first keeps two checks from reading and saving the
      // user location at the same time.
      previousCheck?.cancelAndJoin()
      val userLocation = repository.getUserLocation() ?: return@launch
      // Without a device latitude there is no fix to measure from, so the saved location is left
      // untouched.
      if (userLocation.deviceLat == null) return@launch
      
      val cart  = repository.getCurrentCart()
      val cartOrder = cart?.cartOrder
      val items = cartOrder?.items
      /*if the user has a cart don't auto sensitive his location*/
      if (cart != null && cartOrder != null && items != null && items.isNotEmpty()) return@launch
      
      val deviceLocation = createLocation(
        userLocation.deviceLat!!, userLocation.deviceLng!!
      )
      // Missing selected coordinates fall back to 0,0 and are measured like any other point.
      val selectedLocation = createLocation(userLocation.latitude ?: 0.0, userLocation.longitude ?: 0.0)
      val distance = deviceLocation.distanceTo(selectedLocation)

      // Example: a config value of 3 gives 3000 m. A device 3500 m from the selected point moves
      // the selection to the device coordinates, but at 2900 m the selection stays.
      if (distance >= currentMaxDistance) {
        userLocation.latitude = userLocation.deviceLat
        userLocation.longitude = userLocation.deviceLng
        
        val zoneResult = repository.getZoneByLatLng(
          ZoneRequestBody(
            userLocation.deviceLat,
            userLocation.deviceLng
          )
        )
        val zoneItem = zoneResult?.body
        zoneItem?.apply {
          userLocation.locationZoneId = zoneId
          zoneName?.let { name -> eventLogger.updateZone(name) }
        }
        
        // The name falls back from the first nearby place to the zone name, then to an empty
        // string.
        userLocation.name =
          getKnownNameFromLatLng(
            userLocation.deviceLat!!,
            userLocation.deviceLng!!
          ) ?: zoneItem?.zoneName ?: ""
      }
      
      // find nearest known location to deviceLocation
      var minDistance = currentMaxDistance
      // The search starts at the limit, so only addresses strictly closer than it qualify. If none
      // does, the null result clears the selected address. This runs whether or not the selection
      // moved, and it measures from the device, not the selection.
      var nearestLocation: Address? = null
      repository.getAddressesFromDb().filterNotNull().forEach {
        val itDistance = deviceLocation.distanceTo(createLocation(it.lat ?: 0.0, it.lng ?: 0.0))
        if (itDistance < minDistance) {
          nearestLocation = it
          minDistance = itDistance
        }
      }

      userLocation.address = nearestLocation
      repository.saveUserLocation(userLocation)
    }
  }
  
  private fun createLocation(latitude: Double, longitude: Double): Location {
    val deviceLocation = Location("")
    deviceLocation.latitude = latitude
    deviceLocation.longitude = longitude
    return deviceLocation
  }

  /**
   * Read on each access, so the next check picks up a newly activated remote-config value.
   */
  private val currentMaxDistance: Float
    get() = Firebase.remoteConfig.getLong("location_distance_limit") * DISTANCE_MULT
  
  /**
   * The callback runs on the Default dispatcher, and only when a user location is already stored.
   */
  fun setSelectedAddress(address: Address, onAddressSelected: () -> Unit) {
    viewModelScope.launch(Dispatchers.Default) {
      repository.getUserLocation()?.apply {
        this.address = address
        repository.saveUserLocation(this)
        onAddressSelected()
      }
    }
  }
  
  fun getAddresses(checkUserLocation: Boolean = false) {
    viewModelScope.launch(Dispatchers.Default) {
      // This launches its own coroutine and does not wait; the second call below waits for it to
      // end and matches against the freshly saved addresses.
      if (checkUserLocation) checkUserCurrentLocation()
      mutableAddressesStateLiveData.postValue(Event(AddressesState(AsyncState.Loading)))
      val result = repository.getAddresses {
        // The retry reruns the whole load with the same checkUserLocation flag.
        mutableAddressesStateLiveData.postValue(Event(AddressesState(
          AsyncState.Failed(it) { getAddresses(checkUserLocation) }
        )))
      }
      // Addresses are saved before the second check so it matches against them. Loaded carries
      // whether the list is empty. A null result or item list posts nothing here, so the state
      // stays Loading unless the failure callback posted Failed.
      result?.body?.items?.let { addresses ->
        repository.saveAddresses(addresses)
        if (checkUserLocation) {
          checkUserCurrentLocation()
        }
        mutableAddressesStateLiveData.postValue(Event(AddressesState(
          AsyncState.Loaded(
            addresses.isEmpty()
          )
        )))
      }
    }
  }
  
  fun addOrEditAddress(body: AddEditAddressRequestBody, id: Long? = null) {
    viewModelScope.launch(Dispatchers.Default) {
      mutableAddressStateLiveData.postValue(Event(AddressState(AsyncState.Loading)))
      // Add and edit share this callback, and its retry repeats the same request with the same id.
      val failedCallback: suspend (Exception) -> Unit = {
        mutableAddressStateLiveData.postValue(Event(
          AddressState(
            AsyncState.Failed(
              it
            ) { addOrEditAddress(body, id) }
          )
        ))
      }
      
      val result = if (id == null) {
        repository.addAddress(body, failedCallback)
      } else repository.editAddress(body, id, failedCallback)
      result?.body?.let { address ->
        // updating user curr location if we are currently editing his current location
        val userCurrAddressId: Long? = repository.getUserLocation()?.address?.id
        // The second argument is true for a newly added address or when the edited address is the
        // one currently selected.
        mutableAddressStateLiveData.postValue(Event(AddressState(
          AsyncState.Loaded(
            address
          ), id == null || userCurrAddressId == id
        )))
        
        // Action index 0 logs an add and 1 logs an edit; deleteAddress uses 2.
        eventLogger.logAddressBook(
          address.type ?: "",
          EventLogger.EVENT_ADDRESS_BOOK_PROPERTY_ADDRESS_ACTIONS_VALUES[if (id == null) 0 else 1],
          address.zone?.zoneName ?: ""
        )
      }
    }
  }
  
  
  fun deleteAddress(addressToDelete: Address) {
    viewModelScope.launch(Dispatchers.Default) {
      mutableAddressStateLiveData.postValue(Event(AddressState(AsyncState.Loading)))
      
      val result = repository.deleteAddress(addressToDelete.id) {
        mutableAddressStateLiveData.postValue(Event(
          AddressState(
            AsyncState.Failed(
              it
            ) { deleteAddress(addressToDelete) }
          )
        ))
      }
      result?.let {
        eventLogger.logAddressBook(
          addressToDelete.type ?: "",
          EventLogger.EVENT_ADDRESS_BOOK_PROPERTY_ADDRESS_ACTIONS_VALUES[2],
          addressToDelete.zone?.zoneName ?: ""
        )
        // The address is re-read from the database before removal, with a default Address used if
        // it is absent.
        val address = repository.getAddress(addressToDelete.id) ?: Address()
        // setting selected address null if we are deleting the selected address
        val userLocation = repository.getUserLocation() ?: UserLocation()
        // Only a selection pointing at the deleted address is cleared, but the location is saved
        // either way, as a default UserLocation if none was stored.
        if (userLocation.address?.id == address.id) {
          userLocation.address = null
        }
        repository.saveUserLocation(userLocation)
        
        // The local copy is removed only after the server call returned a non-null result.
        repository.deleteAddressFromDb(address.id)
        mutableAddressStateLiveData.postValue(Event(
          AddressState(
            AsyncState.Loaded(
              address
            )
          )
        ))
      }
    }
  }
}
