// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps, which needs Google Play
// services on a device).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
