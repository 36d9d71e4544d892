/*
 * Provides a shared base for view models: it turns errors into localized messages, reads strings,
 * language and a directory from an injected resource provider, and saves location and login data
 * through the repository. saveUserResponse stores the device id, the token and the customer in
 * that order. It then looks up the zone of the stored location and writes the zone id back.
 * Missing values end or skip steps without raising an error.
 */
package com.midarex.foodak2020.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.address.ZoneRequestBody
import com.midarex.foodak2020.models.user.UserResponse
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.ResourceProvider
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class BaseViewModel(private val repository: Repository) : ViewModel(), KoinComponent {

    private val resourceProvider: ResourceProvider by inject()

    val eventLogger: EventLogger by inject()

    fun getApiErrorMessage(throwable: Throwable): String {
        // IOException maps to the no-connection message, and every other throwable maps to the
        // generic one.
        return if (throwable is IOException) {
            getStringResource(R.string.general_error_no_internet_connection)
        } else {
            getStringResource(R.string.general_error_unknown)
        }
    }

    fun getStringResource(resourceKey: Int) = resourceProvider.getString(resourceKey)

    fun getStringResource(resId: Int, value: String) =
        resourceProvider.getString(resId, value)

    fun getLanguage() = resourceProvider.getLanguage()

    fun saveCurrentLocation(
        lat: Double,
        lng: Double,
        action: (suspend () -> Unit)? = null
    ) {
        // Runs off the main thread inside viewModelScope, so clearing the ViewModel cancels it,
        // and action runs only after the update returns.
        viewModelScope.launch(Dispatchers.Default) {
            repository.updateDeviceLocation(lat, lng)
            action?.invoke()
        }
    }

    suspend fun saveUserResponse(response: UserResponse) {

        // With no body, nothing is stored, not even the device id.
        response.body ?: return

        response.xDeviceId?.let { repository.updateXDeviceId(it) }
        response.body?.jwt?.let { repository.saveAuthTokenToDb(it) }

        // By this point the token is already saved, even if the customer is missing.
        val user = response.body?.customer ?: return
        repository.saveUserToDb(user)
        val userLocation = repository.getUserLocation()

        // The zone is still requested when no location is stored, with both coordinates null.
        val zoneResponse = repository.getZoneByLatLng(ZoneRequestBody(
            userLocation?.latitude,
            userLocation?.longitude
        )) ?: return

        val zone = zoneResponse.body ?: return
        userLocation?.locationZoneId = zone.zoneId
        userLocation?.let { repository.saveUserLocation(it) }
        // The zone name is logged even when no location was saved.
        zone.zoneName?.let { eventLogger.updateZone(it) }
    }

    fun getDirectory() = resourceProvider.getDirectory()

}
