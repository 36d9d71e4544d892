package com.midarex.foodak2020.repository

import androidx.lifecycle.LiveData
import com.adjust.sdk.Adjust
import com.clevertap.android.sdk.CleverTapAPI
import com.freshchat.consumer.sdk.Freshchat
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.models.token.TokenRequestBody
import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.models.user.UserResponse
import com.midarex.foodak2020.repository.local.AppDatabase
import com.midarex.foodak2020.repository.network.FoodakService
import org.koin.core.KoinComponent

class RepositoryImpl(internal val service: FoodakService, private val database: AppDatabase) :
    Repository, KoinComponent {
    // Registers the push token with the push/analytics SDKs, stores it and sends it to the backend
    override suspend fun saveFirebaseTokenToDb(token: String) {
        val headers = getCallHeaders()
        val context = getResourceProvider().getContext()
        Adjust.setPushToken(token, context)
        // When no CleverTap default instance exists, the token is not registered there.
        CleverTapAPI.getDefaultInstance(context)?.pushFcmRegistrationId(token, true)
        Freshchat.getInstance(context).setPushRegistrationToken(token)
        // The token is kept in the stored headers before the backend update is attempted.
        headers.firebaseToken = token
        database.callHeadersDao().insert(headers)
        updateDeviceToken(TokenRequestBody(token))
    }

    override suspend fun deleteUserData(onError: (suspend (Exception) -> Unit)?) {
        // All deletes share one try, so if one throws, the tables after it stay populated; with a
        // null onError the exception is swallowed.
        try {
            database.userDao().deleteAll()
            database.addressDao().deleteAll()
            database.cartDao().deleteAll()
            // This also removes the stored push token held in the call headers.
            database.callHeadersDao().deleteAll()
            database.userLocationDao().deleteAll()
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    override suspend fun logoutUser(onError: (suspend (Exception) -> Unit)?): GeneralResponse {
        return safeApiCall({ service.logout(getCallHeaders().toMap()) }, onError)
    }

    override suspend fun getUserLocation(): UserLocation? {
        return database.userLocationDao().get()
    }

    override fun getUserLocationLiveData(): LiveData<UserLocation> {
        return database.userLocationDao().getLiveData()
    }

    override suspend fun saveUserLocation(userLocation: UserLocation): UserLocation {
        database.userLocationDao().insert(userLocation)
        // Each coordinate falls back from the selected address, then the explicit value, then the
        // device fix, then 0.0; with no address, no latitude and deviceLat 33.9, the logged
        // latitude is 33.9.
        getEventLogger().logLocationUser(
            userLocation.address?.nickname ?: userLocation.name,
            userLocation.address?.lat ?: userLocation.latitude ?: userLocation.deviceLat
            ?: 0.0,
            userLocation.address?.lng ?: userLocation.longitude ?: userLocation.deviceLng
            ?: 0.0
        )
        return userLocation
    }

    override suspend fun saveAddresses(addresses: List<Address>) {
        val userLocation = getUserLocation()
        if (userLocation?.address != null) {
            // Refresh the selected address from the new list (null if it no longer exists)
            userLocation.address = addresses.firstOrNull { it.id == userLocation.address!!.id }
            database.userLocationDao().insert(userLocation)
        }
        // The address table is replaced wholesale, so addresses absent from the list are removed
        // and an empty list clears them all.
        database.addressDao().deleteAll()
        database.addressDao().insert(addresses)
    }

    override suspend fun getAddress(addressId: Long): Address? {
        return database.addressDao().get(addressId = addressId)
    }

    override fun getAddressesLiveData(): LiveData<List<Address>?> {
        return database.addressDao().getAllLiveData()
    }

    override suspend fun getAddressesFromDb(): List<Address>? {
        return database.addressDao().getAll()
    }

    override suspend fun deleteAddressFromDb(addressId: Long) {
        database.addressDao().delete(addressId)
    }

    override suspend fun setupGuest(onError: (suspend (Exception) -> Unit)?): UserResponse {
        return safeApiCall({ service.setUpGuest(getCallHeaders().toMap()) }, onError, true)
    }
}
