// Stand-in for Play services' LocationCallback (play-services-location, which needs Google Play
// services on a device): hears the updates that FusedLocationProviderClient delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
