// Stand-in for Google Maps' CameraPosition (play-services-maps, which needs Google Play services on
// a device): where the camera points and its zoom.
package com.google.android.gms.maps.model

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
