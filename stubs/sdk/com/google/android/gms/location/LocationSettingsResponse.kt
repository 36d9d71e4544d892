// Stand-in for Play services' LocationSettingsResponse (play-services-location, which needs Google
// Play services on a device): the answer of a successful settings check.
package com.google.android.gms.location

class LocationSettingsResponse internal constructor()
