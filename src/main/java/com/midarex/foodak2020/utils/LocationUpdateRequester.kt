/*
 * Publishes fused location fixes through LiveData. startLocationUpdates registers the callback on
 * the main looper and sets fetchingLocationState to true, and each result's first location is
 * posted to locationLiveData. stopLocationUpdates unregisters the callback and sets the state to
 * false; it also runs on ON_PAUSE when this object is added as an observer to a lifecycle.
 */
package com.midarex.foodak2020.utils

import android.location.Location
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

class LocationUpdateRequester(
    private val fusedLocationClient: FusedLocationProviderClient,
    private val locationRequest: LocationRequest
) : LifecycleObserver {

    private val _locationLiveData = MutableLiveData<Location>()
    val locationLiveData: LiveData<Location>
        get() = _locationLiveData

    private val fetchingLocationStateLiveData = MutableLiveData<Boolean>()
    val fetchingLocationState: LiveData<Boolean>
        get() = fetchingLocationStateLiveData

    /**
     * Keeps repeated start calls from registering the callback twice; only stopLocationUpdates
     * clears it.
     */
    private var requestingLocationUpdates = false

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if(locationResult == null) return
            // Only the first location of each batch is published; an empty batch publishes
            // nothing.
            val location = locationResult.locations
                .firstOrNull()
                ?: return

            _locationLiveData.postValue(location)
        }
    }

    fun startLocationUpdates() {
        if (!requestingLocationUpdates) {
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
            requestingLocationUpdates = true
            fetchingLocationStateLiveData.postValue(true)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
        requestingLocationUpdates = false
        // The value is set directly rather than posted, so this must run on the main thread.
        fetchingLocationStateLiveData.value = false
    }

}
