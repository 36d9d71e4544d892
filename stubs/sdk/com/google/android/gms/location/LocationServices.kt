// Stand-in for Play services' LocationServices (play-services-location, which needs Google Play
// services on a device): hands out the LocationManager-backed stand-in clients.
package com.google.android.gms.location

import android.app.Activity

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)

    @JvmStatic
    fun getSettingsClient(activity: Activity) = SettingsClient(activity)
}
