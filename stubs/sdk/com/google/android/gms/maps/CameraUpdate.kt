// Stand-in for Google Maps' CameraUpdate (play-services-maps, which needs Google Play services on a
// device): the camera target and zoom a move goes to.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float)
