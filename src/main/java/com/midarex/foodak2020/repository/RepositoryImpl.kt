package com.midarex.foodak2020.repository

import androidx.lifecycle.LiveData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.base.CallHeaders
import com.midarex.foodak2020.models.googleplaces.GooglePlacesResponse
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.repository.local.AppDatabase
import com.midarex.foodak2020.repository.network.FoodakService
import com.midarex.foodak2020.repository.network.GooglePlacesService
import com.midarex.foodak2020.utils.ResourceProvider
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.IOException

class RepositoryImpl(
    private val service: FoodakService,
    private val googlePlacesService: GooglePlacesService,
    private val database: AppDatabase
): Repository,
    KoinComponent {

    private val resourceProvider: ResourceProvider by inject()
    private val eventLogger: EventLogger by inject()

    override fun getApiErrorMessage(throwable: Throwable): String {
        // I/O failures are treated as lost connectivity and also reported to Crashlytics. Other
        // errors show their own message, or a generic one when it is null or empty.
        return if(throwable is IOException) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
            resourceProvider.getString(R.string.general_error_no_internet_connection)
        } else {
            if(throwable.message.isNullOrEmpty()) resourceProvider.getString(R.string.general_error_unknown) else throwable.message!!
        }
    }

    override suspend fun getCallHeaders(): CallHeaders {
        var callHeaders = database.callHeadersDao().get()
        if(callHeaders == null) {
            callHeaders = CallHeaders(deviceId = resourceProvider.getDeviceId())
            database.callHeadersDao().insert(callHeaders)
        }
        if(callHeaders.firebaseToken == null) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(OnCompleteListener { task ->
                    try {
                        // Reading result of a failed task throws; the catch below absorbs that
                        // along with a non-String result.
                        val token = task.result as? String
                        if(!token.isNullOrEmpty()) {
                            // The token is saved asynchronously, so the headers returned by this
                            // call still have no Firebase token. A later call picks it up.
                            CoroutineScope(Dispatchers.Main).launch {
                                saveFirebaseToken(token)
                            }
                        }
                    } catch (ex: Exception) {
                        // Token retrieval failures are ignored; it is retried on the next call.
                    }
                })
        }
        // Locale, version and coordinates are refreshed on every read but only persisted when a
        // caller inserts these headers.
        callHeaders.locale = resourceProvider.getLanguage()
        callHeaders.version = "2.30.7"
        // A chosen address wins over the stored coordinates, which win over the device position.
        // Without a stored location, lat and lng keep their saved values.
        getUserLocation()?.let {
            callHeaders.lat =
                it.address?.lat ?:
                it.latitude ?:
                it.deviceLat

            callHeaders.lng =
                it.address?.lng ?:
                it.longitude ?:
                it.deviceLng
        }
        return callHeaders
    }

    override suspend fun updateXDeviceId(deviceId: String) {
        // Going through getCallHeaders guarantees a row exists before it is overwritten.
        val callHeaders = getCallHeaders()
        callHeaders.deviceId = deviceId
        database.callHeadersDao().insert(callHeaders)
    }

    override suspend fun updateDeviceLocation(lat: Double, lng: Double) {
        // With no stored location, a new one is created with id 0.
        val userLocation =
            getUserLocation() ?:
            UserLocation(0, deviceLat = lat, deviceLng = lng)

        userLocation.deviceLat = lat
        userLocation.deviceLng = lng
        saveUserLocation(userLocation = userLocation)
    }

    override suspend fun getGoogleNearbyPlaces(lat: Double, lng: Double, onError: suspend (Exception) -> Unit): GooglePlacesResponse =
        safeApiCallGeneric(
            function = {
                googlePlacesService.getNearbyPlaces(
                    apiKey = "YOUR_GOOGLE_PLACES_API_KEY",
                    location = "${lat},${lng}",
                    rankBy = "distance"
                )
            },
            onError = onError
        )

    /**
     * User
     * -----------------------------------------------------------------------------------------------------------------
     */

    override suspend fun getUserFromDb(): User?
        = database.userDao().get()

    override fun getUserLiveData(): LiveData<User>
        = database.userDao().getLiveData()

    override suspend fun saveUserToDb(user: User) {
        // Clearing first keeps at most one user row.
        database.userDao().deleteAll()
        database.userDao().insert(user)
    }

    override suspend fun saveAuthTokenToDb(accessToken: String) {
        val callHeaders = getCallHeaders()
        // auth carries the scheme prefix ("abc" becomes "Bearer abc"); token keeps the bare value.
        callHeaders.auth = "Bearer $accessToken"
        callHeaders.token = accessToken
        database.callHeadersDao().insert(callHeaders)
    }
}
