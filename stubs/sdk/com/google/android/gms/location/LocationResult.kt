// Stand-in for Play services' LocationResult (play-services-location, which needs Google Play
// services on a device): the fixes of one location update, oldest first.
package com.google.android.gms.location

import android.location.Location

class LocationResult internal constructor(val locations: List<Location>)
