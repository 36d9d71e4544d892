// Stand-in for Play services' FusedLocationProviderClient (play-services-location, which needs
// Google Play services on a device), backed by android.location.LocationManager: updates come from
// every enabled provider (passive aside) at the request's interval, and the device's freshest
// last known fix is delivered first, each one to the callback as a LocationResult on the given
// looper. Needs the location permission, like the real client.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, List<LocationListener>>()

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        removeLocationUpdates(callback)
        val providers = locationManager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }
        val registered = providers.map { Listener(callback) }
        listeners[callback] = registered
        providers.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let { last ->
            Handler(looper).post { if (listeners[callback] === registered) callback.onLocationResult(LocationResult(listOf(last))) }
        }
        providers.forEachIndexed { i, provider ->
            locationManager.requestLocationUpdates(provider, request.interval, 0f, registered[i], looper)
        }
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.forEach { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }

    private class Listener(private val callback: LocationCallback) : LocationListener {
        override fun onLocationChanged(location: Location) = callback.onLocationResult(LocationResult(listOf(location)))
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
        @Deprecated("still called before API 29")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }
}
