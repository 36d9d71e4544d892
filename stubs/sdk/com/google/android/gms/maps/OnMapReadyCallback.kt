// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps, which needs Google Play
// services on a device).
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
