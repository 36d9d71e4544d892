/*
 * Runs a location fetch in three steps: beginFetchingLocation asks for fine location permission
 * through Dexter, then checks the device's location settings with the injected SettingsClient, and
 * only when both pass does it start updates on the injected LocationUpdateRequester. Fixes arrive
 * through the requester's LiveData, observed in onCreate, and are passed to the subclass's
 * onNewLocationFetched. A denied permission, an unresolvable settings failure, or location still
 * being off after the settings dialog all lead to continueWithoutLastKnownLocation.
 */
package com.midarex.foodak2020.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.Observer
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.midarex.foodak2020.R
import com.midarex.foodak2020.utils.LocationUpdateRequester
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

abstract class LocationActivity(val layout: Int, setUpUser : Boolean = false) : BaseActivity(layout, setUpUser) {

    companion object {
        /**
         * Request code that links the settings-resolution intent started in checkGPSSettings to
         * its result in onActivityResult.
         */
        private const val REQUEST_CHECK_SETTINGS = 25
    }

    /**
     * Set by beginFetchingLocation and read by the location observer; when true, updates stop at
     * the first non-null fix.
     */
    private var singleLocation: Boolean = false
    /**
     * These three dependencies are resolved lazily from Koin, and each is given this activity as a
     * parameter.
     */
    private val settingsClient : SettingsClient by inject{ parametersOf(this) }
    private val locationSettingsRequest: LocationSettingsRequest by inject{ parametersOf(this) }
    private val locationUpdateRequester: LocationUpdateRequester by inject{ parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the requester as an observer of this activity's lifecycle, so it receives this
        // activity's lifecycle events.
        lifecycle.addObserver(locationUpdateRequester)
        locationUpdateRequester.locationLiveData.observe(this, Observer { location ->
            location?.let {
                // Updates are stopped before the callback runs, so a caller in single mode gets
                // one fix; null values are ignored.
                if (singleLocation) locationUpdateRequester.stopLocationUpdates()
                onNewLocationFetched(it)
            }
        })
        // Passes the fetching state to the overridable showFetchingLocation hook, which does
        // nothing by default.
        locationUpdateRequester.fetchingLocationState.observe(this, Observer { fetching -> showFetchingLocation(fetching) })
    }

    abstract fun onNewLocationFetched(location: Location)

    open fun showFetchingLocation(fetching: Boolean){}

    /**
     * Entry point for subclasses; it defaults to a single fix. Calling it again overwrites the
     * mode and repeats the permission and settings checks.
     */
    fun beginFetchingLocation(singleLocation: Boolean = true) {
        this.singleLocation = singleLocation
        requestLocationPermissions()
    }


    private fun requestLocationPermissions() {
        Dexter.withActivity(this)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : PermissionListener {
                // Belongs to this listener instance only; each retry from the dialog builds a new
                // listener, so the flag starts false again.
                private var isShowingAlertDialog = false
                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    // A temporary denial shows an explanation dialog: its positive action asks for
                    // the permission again and its cancel action gives up. A permanent denial
                    // skips the dialog and gives up at once.
                    if (!response.isPermanentlyDenied && !isShowingAlertDialog) {
                        isShowingAlertDialog = true
                        val title = getString(R.string.permission_location_dialog_title)
                        val message = getString(R.string.permission_location_dialog_message)
                        val positiveButtonText = getString(R.string.permission_location_dialog_positive_button)
                        val negativeButtonText = getString(R.string.permission_location_dialog_negative_button)
                        MessageDialog(
                            this@LocationActivity,
                            title,
                            message,
                            positiveButtonText,
                            negativeButtonText,
                            true,
                            action = { requestLocationPermissions() },
                            cancelAction = { continueWithoutLastKnownLocation() })
                    }
                    else continueWithoutLastKnownLocation()
                }

                override fun onPermissionGranted(response: PermissionGrantedResponse) = checkGPSSettings()

                // Goes straight on to the system prompt without showing a separate rationale.
                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest,
                    token: PermissionToken
                ) = token.continuePermissionRequest()
            }).check()
    }


    private fun checkGPSSettings() {
        // Asks whether the device settings meet the injected request; on success updates start,
        // and on failure a system dialog may be able to resolve the problem.
        val result = settingsClient.checkLocationSettings(locationSettingsRequest)
        result.addOnSuccessListener {
            locationUpdateRequester.startLocationUpdates()
        }
        result.addOnFailureListener { exception ->
            //Location Services is not on
            if (exception is ResolvableApiException) {
                try {
                    // Launches the resolution dialog; its outcome arrives in onActivityResult
                    // under REQUEST_CHECK_SETTINGS.
                    startIntentSenderForResult(
                        exception.resolution.intentSender,
                        REQUEST_CHECK_SETTINGS,
                        null,
                        0,
                        0,
                        0,
                        null
                    )
                } catch (sendException: IntentSender.SendIntentException) {
                    // the settings dialog could not be shown; nothing else to do
                }
            } else continueWithoutLastKnownLocation()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked; instead the location manager is asked directly whether
        // location is now enabled.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            val locationManager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (LocationManagerCompat.isLocationEnabled(locationManager))
                locationUpdateRequester.startLocationUpdates()
            else
                continueWithoutLastKnownLocation()
        }
    }

    /**
     * Does nothing by default; subclasses override it to go on without a location.
     */
    open fun continueWithoutLastKnownLocation() {

    }
}
