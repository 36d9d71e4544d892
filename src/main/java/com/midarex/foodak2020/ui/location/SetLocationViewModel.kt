/*
 * Tracks a map location the user is picking and persists it. Coordinates start from a
 * remote-config default. getCurrentLocation merges them with the stored user location.
 * getLocationName fills in a display name through a nearby-places lookup. saveLocation attaches a
 * zone id before saving through the repository. The fields currentLat, currentLng and currentName
 * mirror currentLocation, which updateLocation loads lazily, so getLocationName and saveLocation
 * depend on an earlier getCurrentLocation or setLocation call.
 */
package com.midarex.foodak2020.ui.location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.address.ZoneRequestBody
import com.midarex.foodak2020.models.settings.LocationFirebase
import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SetLocationViewModel(private val repository: Repository) : BaseViewModel(repository) {

    var currentLat: Double? = 0.0
    var currentLng: Double? = 0.0
    var currentName: String = ""

    /**
     * This init block runs before the LiveData initializers below, because Kotlin runs
     * initializers in textual order; the remote-config JSON is parsed once for each coordinate.
     */
    init {
        // Default location from remote config
        currentLat = getDefaultLocation().latitude
        currentLng = getDefaultLocation().longitude
    }

    private val _currentLocationLiveData = MutableLiveData<GetCurrentLocationState>()
    val currentLocationLiveData: LiveData<GetCurrentLocationState>
        get() = _currentLocationLiveData

    private val _locationNameLiveData = MutableLiveData<GetLocationNameState>()
    val locationNameLiveData: LiveData<GetLocationNameState>
        get() = _locationNameLiveData


    lateinit var currentLocation: UserLocation


    // Get Current Location from DataBase
    fun getCurrentLocation(lat: Double, lng: Double, name: String? = null) {
        viewModelScope.launch(Dispatchers.Main) {
            val location = repository.getUserLocation()
            // A zero in either coordinate counts as "not given" and keeps the stored values, so
            // lat 30.0 with lng 0.0 is ignored; when new coordinates are applied, the stored name
            // is cleared.
            if (lat != 0.0 && lng != 0.0) {
                location?.latitude = lat
                location?.longitude = lng
                location?.name = ""
            }

            // Fallback order is the saved latitude, then the device latitude, then the
            // remote-config default, which is used when no location is stored at all.
            val locationLat = location?.latitude ?: location?.deviceLat
            ?: getDefaultLocation().latitude
            val locationLng = location?.longitude ?: location?.deviceLng
            ?: getDefaultLocation().longitude
            //Either coming from params or from DB
            val locationName = name ?: location?.name

            // This call initializes currentLocation if needed, and the setValue below reads it.
            updateLocation(locationLat, locationLng, locationName)

            _currentLocationLiveData.setValue(GetCurrentLocationState(AsyncState.Loaded(currentLocation)))


        }
    }

    // Set Current Location Lat, Lng
    fun setLocation(lat: Double? = 0.0, lng: Double? = 0.0, name: String? = null) {
        viewModelScope.launch(Dispatchers.Main) {
            updateLocation(lat, lng, name)
        }

    }


    /**
     * A null name becomes "", which getLocationName treats as unknown and triggers a lookup; the
     * same UserLocation object is reused on later calls.
     */
    private suspend fun updateLocation(lat: Double? = 0.0, lng: Double? = 0.0, name: String? = null) {
        currentName = name ?: ""
        currentLat = lat
        currentLng = lng

        if (!::currentLocation.isInitialized) {
            currentLocation = repository.getUserLocation() ?: UserLocation(0)
        }

        currentLocation.latitude = lat
        currentLocation.longitude = lng
        currentLocation.name = currentName

    }


    // Get Current Location Name
    fun getLocationName() {
        viewModelScope.launch(Dispatchers.Main) {

            _locationNameLiveData.postValue(GetLocationNameState(AsyncState.Loading))

            // A cached name skips the network lookup.
            if (currentName.isNotEmpty()) {
                _locationNameLiveData.postValue(GetLocationNameState(AsyncState.Loaded(currentName)))
                return@launch
            }

            currentName = ""

            // Failures are reported through this callback as a Failed state.
            val locationDetail = repository.getGoogleNearbyPlaces(
                currentLat ?: 0.0,
                currentLng ?: 0.0
            ) {
                // apiException
                _locationNameLiveData.postValue(GetLocationNameState(AsyncState.Failed(it)))
            }

            locationDetail?.results?.let {

                if (it.isNotEmpty()) {
                    // Only the first result's name is used, and a missing name becomes "".
                    currentName = it[0].name ?: ""
                }
            }
            // This throws if currentLocation has not been initialized yet.
            currentLocation.name = currentName
            _locationNameLiveData.postValue(GetLocationNameState(AsyncState.Loaded(currentName)))
        }
    }

    // Save Location
    fun saveLocation(action: (() -> Unit)? = null) {
        // If no location has been set, the method returns without invoking action.
        if (!::currentLocation.isInitialized) return

        viewModelScope.launch(Dispatchers.Main) {
            val cart = repository.getUserFromDb()

            // A zone is looked up only when a user is stored, and the old zone id is cleared
            // first, so a failed lookup leaves it null.
            if (cart != null) {
                // Re-Arrange zones based on new location

                currentLocation.locationZoneId = null
                val zoneId = repository.getZoneByLatLng(
                    ZoneRequestBody(
                        currentLocation.latitude,
                        currentLocation.longitude
                    )
                )
                zoneId?.body?.let {
                    currentLocation.locationZoneId = it.zoneId
                    it.zoneName?.let { zoneName -> eventLogger.updateZone(zoneName) }
                }
            }

            currentLocation.address = null
            repository.saveUserLocation(currentLocation)

            // The callback runs only after saveUserLocation finishes.
            action?.invoke()
        }
    }

    /**
     * Parses the "location_default_location" remote-config string as JSON into a LocationFirebase
     * with Gson.
     */
    private fun getDefaultLocation(): LocationFirebase {
        val topicJson = Firebase.remoteConfig.getString("location_default_location")
        return Gson().fromJson(topicJson, object : TypeToken<LocationFirebase>() {}.type)
    }

}
