// Stand-in for Play services' LocationSettingsRequest (play-services-location, which needs Google
// Play services on a device): the location requests whose settings SettingsClient checks.
package com.google.android.gms.location

class LocationSettingsRequest private constructor(internal val requests: List<LocationRequest>) {
    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }

        fun build() = LocationSettingsRequest(requests.toList())
    }
}
