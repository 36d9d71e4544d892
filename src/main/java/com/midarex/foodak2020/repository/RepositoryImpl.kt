/*
 * Implements the app's repository on top of a Room database for local state, the backend service
 * for remote calls and a places service for nearby lookups. Almost every remote method builds its
 * headers with getCallHeaders inside a lambda handed to safeApiCall together with the caller's
 * onError, so header assembly runs inside the wrapped call. getCallHeaders is the shared hub: it
 * creates the stored header row on first use, starts a push-token fetch while none is stored, and
 * stamps locale, a fixed app version and coordinates from the stored user location onto the
 * headers. The local methods keep the user table to one row, keep the selected address in step
 * with the address list and replace that list wholesale.
 */
package com.midarex.foodak2020.repository

import androidx.lifecycle.LiveData
import androidx.room.withTransaction
import com.adjust.sdk.Adjust
import com.clevertap.android.sdk.CleverTapAPI
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.address.AddEditAddressRequestBody
import com.midarex.foodak2020.models.address.AddEditAddressResponse
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.address.GetAddressesResponse
import com.midarex.foodak2020.models.address.ZoneRequestBody
import com.midarex.foodak2020.models.address.ZoneResponse
import com.midarex.foodak2020.models.base.CallHeaders
import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.models.brand.BranchItemResponse
import com.midarex.foodak2020.models.brand.BrandResponse
import com.midarex.foodak2020.models.brand.NearestBranchesResponse
import com.midarex.foodak2020.models.brand.SearchBrandResponse
import com.midarex.foodak2020.models.brand.SearchBrandsRequestBody
import com.midarex.foodak2020.models.brand.SuggestedBrandResponse
import com.midarex.foodak2020.models.card.CardsResponse
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.cart.CartOrder
import com.midarex.foodak2020.models.cart.CheckNewLocationRequestBody
import com.midarex.foodak2020.models.cart.CheckNewLocationResponse
import com.midarex.foodak2020.models.contact.ContactUsRequestBody
import com.midarex.foodak2020.models.favourites.FavouriteBrandRequestBody
import com.midarex.foodak2020.models.favourites.GetBrandsResponse
import com.midarex.foodak2020.models.filters.CuisineResponse
import com.midarex.foodak2020.models.foodershub.addstory.AddStoryResponse
import com.midarex.foodak2020.models.foodershub.allfooders.AllFoodersResponse
import com.midarex.foodak2020.models.foodershub.follow.FollowFooderResponse
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfileResponse
import com.midarex.foodak2020.models.foodershub.mystories.MyStoriesResponse
import com.midarex.foodak2020.models.foodershub.reportstory.ReportStoryRequestBody
import com.midarex.foodak2020.models.foodershub.stories.ReorderStoryRequestBody
import com.midarex.foodak2020.models.foodershub.stories.StoriesResponse
import com.midarex.foodak2020.models.foodershub.stories.StoryItemsResponse
import com.midarex.foodak2020.models.foodershub.stories.ViewStoryResponse
import com.midarex.foodak2020.models.googleplaces.GooglePlacesResponse
import com.midarex.foodak2020.models.landingpage.AnnouncementResponse
import com.midarex.foodak2020.models.landingpage.LandingPageType
import com.midarex.foodak2020.models.landingpage.LandingPagesResponse
import com.midarex.foodak2020.models.landingpage.SectionData
import com.midarex.foodak2020.models.landingpage.SectionDataResponse
import com.midarex.foodak2020.models.landingpage.SubPageItemsResponse
import com.midarex.foodak2020.models.landingpage.VideoSpotlight
import com.midarex.foodak2020.models.notifications.NotificationsResponse
import com.midarex.foodak2020.models.order.CheckSupportButtonStatusResponse
import com.midarex.foodak2020.models.order.GetDeliveryFeeRequestBody
import com.midarex.foodak2020.models.order.GetDeliveryFeesResponse
import com.midarex.foodak2020.models.order.OrderResponse
import com.midarex.foodak2020.models.order.OrderTrackingResponse
import com.midarex.foodak2020.models.order.OrdersResponse
import com.midarex.foodak2020.models.order.ReorderResponse
import com.midarex.foodak2020.models.premium.PremiumAppetitesResponse
import com.midarex.foodak2020.models.premium.PremiumByCountryBrandsResponse
import com.midarex.foodak2020.models.premium.PremiumCashbackResponse
import com.midarex.foodak2020.models.premium.PremiumLandingPagesResponse
import com.midarex.foodak2020.models.promocode.PromoCodeResponse
import com.midarex.foodak2020.models.promocode.ValidatePromoCodeRequestBody
import com.midarex.foodak2020.models.promocode.ValidatePromoCodeResponse
import com.midarex.foodak2020.models.token.TokenRequestBody
import com.midarex.foodak2020.models.user.ChangePasswordRequestBody
import com.midarex.foodak2020.models.user.ForgotPasswordRequestBody
import com.midarex.foodak2020.models.user.LoginUserRequestBody
import com.midarex.foodak2020.models.user.ResendFooderUserOtpRequestBody
import com.midarex.foodak2020.models.user.ResetPasswordRequestBody
import com.midarex.foodak2020.models.user.SocialLoginRequestBody
import com.midarex.foodak2020.models.user.UpdateUserResponse
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.models.user.UserRequestBody
import com.midarex.foodak2020.models.user.UserResponse
import com.midarex.foodak2020.models.user.ValidateOtpRequestBody
import com.midarex.foodak2020.models.voucher.VoucherResponse
import com.midarex.foodak2020.models.wallet.WalletDetailsResponse
import com.midarex.foodak2020.models.wallet.WalletResponse
import com.midarex.foodak2020.repository.local.AppDatabase
import com.midarex.foodak2020.repository.network.FoodakService
import com.midarex.foodak2020.repository.network.GooglePlacesService
import com.midarex.foodak2020.utils.ResourceProvider
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import java.io.IOException
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Response

/**
 * Gets its three data sources through the constructor and the resource provider and event logger
 * through Koin injection. service is internal rather than private, so other code in the same
 * module, such as helper objects that are handed this repository, can reach it.
 */
class RepositoryImpl(
    internal val service: FoodakService,
    private val googlePlacesService: GooglePlacesService,
    private val database: AppDatabase
): Repository,
    KoinComponent {

    /**
     * Both delegates are resolved by Koin on first access, not at construction, so a missing
     * definition shows up at the first call that uses it.
     */
    private val resourceProvider: ResourceProvider by inject()
    private val eventLogger: EventLogger by inject()

    /**
     * Turns a failure into text the user can read. An IOException is recorded in Crashlytics and
     * mapped to the no-connection string. Any other throwable gives its own message, and falls
     * back to the unknown-error string when that message is null or empty. For example, an
     * exception with message "Invalid code" returns "Invalid code", while one with message ""
     * returns the unknown-error string.
     */
    override fun getApiErrorMessage(throwable: Throwable): String {
        return if(throwable is IOException) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
            resourceProvider.getString(R.string.general_error_no_internet_connection)
        } else {
            if(throwable.message.isNullOrEmpty()) resourceProvider.getString(R.string.general_error_unknown) else throwable.message!!
        }
    }

    /**
     * Returns the headers for the next request. On the very first call no row exists yet, so one
     * is created with only the device id and stored right away. Later calls then reuse that row
     * and any auth token saved into it.
     */
    override suspend fun getCallHeaders(): CallHeaders {
        var callHeaders = database.callHeadersDao().get()
        if(callHeaders == null) {
            callHeaders = CallHeaders(deviceId = resourceProvider.getDeviceId())
            database.callHeadersDao().insert(callHeaders)
        }
        // The token fetch is asynchronous and this method does not wait for it. Requests made
        // before it completes go out without a firebase token, and each of them starts another
        // fetch until a token has been stored.
        if(callHeaders.firebaseToken == null) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(OnCompleteListener { task ->
                    try {
                        val token = task.result
                        if(!token.isNullOrEmpty()) {
                            // The listener runs outside any coroutine, so a new Main-dispatcher
                            // scope is opened to call the suspending saveFirebaseTokenRequest.
                            // That scope is not tied to any lifecycle.
                            CoroutineScope(Dispatchers.Main).launch {
                                saveFirebaseTokenRequest(token)
                            }
                        }
                    } catch (ex: Exception) {
                        // Token retrieval failures are ignored; it is retried on the next call.
                    }
                })
        }
        // Locale, version and coordinates are recomputed on every call but are not written back
        // here. They reach the database only when a caller inserts the returned object, as
        // updateXDeviceId, saveAuthTokenToDb and saveFirebaseTokenToDb do.
        callHeaders.locale = resourceProvider.getLanguage()
        callHeaders.version = "2.30.7"
        getUserLocation()?.let {
            // Each coordinate prefers the selected address, then the picked location, then the
            // device fix. For example, with no address, latitude 31.9 and deviceLat 32.0, lat
            // becomes 31.9. When no location row exists, lat and lng keep whatever the stored
            // header row already held.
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

    /**
     * Goes through getCallHeaders so a row is guaranteed to exist. Inserting it also stores the
     * locale, version and coordinates that getCallHeaders just set.
     */
    override suspend fun updateXDeviceId(deviceId: String) {
        val callHeaders = getCallHeaders()
        callHeaders.deviceId = deviceId
        database.callHeadersDao().insert(callHeaders)
    }

    /**
     * Updates only the device fix and keeps any picked location or selected address. When nothing
     * is stored, a fresh row with id 0 is created. The two assignments after that matter only for
     * an existing row. Saving goes through saveUserLocation, so the change is also logged.
     */
    override suspend fun updateDeviceLocation(lat: Double, lng: Double) {
        val userLocation =
            getUserLocation() ?:
            UserLocation(0, deviceLat = lat, deviceLng = lng)

        userLocation.deviceLat = lat
        userLocation.deviceLng = lng
        saveUserLocation(userLocation = userLocation)
    }

    /**
     * The location is sent as one "lat,lng" string, so 31.95 and 35.91 become "31.95,35.91".
     * Results are ranked by distance. The call uses safeApiCallGeneric instead of safeApiCall, and
     * failures go to the caller's onError.
     */
    override suspend fun getGoogleNearbyPlaces(lat: Double, lng: Double, onError: suspend (Exception) -> Unit): GooglePlacesResponse? =
        safeApiCallGeneric(
            call = {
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

    /**
     * The getter asks the DAO on every access instead of caching one LiveData, so callers should
     * keep the instance they observe.
     */
    override val userLiveData: LiveData<User?>
        get() = database.userDao().getLiveData()

    override suspend fun saveUserToDb(user: User?) {
        // A null user leaves the stored one as it is. Clearing first keeps at most one user row.
        user ?: return
        // The transaction makes delete and insert one unit, so an insert that fails also rolls
        // back the delete, and the stored user is not lost by it.
        database.withTransaction {
            database.userDao().deleteAll()
            database.userDao().insert(user)
        }
    }

    /**
     * The token is stored twice: raw in token and prefixed in auth. For example, "abc" gives auth
     * "Bearer abc". Writing the row back also keeps the auth token for every later getCallHeaders
     * call.
     */
    override suspend fun saveAuthTokenToDb(accessToken: String) {
        val callHeaders = getCallHeaders()
        callHeaders.auth = "Bearer $accessToken"
        callHeaders.token = accessToken
        database.callHeadersDao().insert(callHeaders)
    }

    // Registers the push token with the push/analytics SDKs, stores it and sends it to the backend
    override suspend fun saveFirebaseTokenToDb(token: String) {
        // The token is handed to the push and analytics SDKs and written into the header row
        // before updateDeviceToken runs. That way the headers updateDeviceToken builds already
        // carry the token and do not start yet another token fetch.
        val headers = getCallHeaders()
        val context = resourceProvider.getContext()
        Adjust.setPushToken(token, context)
        CleverTapAPI.getDefaultInstance(context)?.pushFcmRegistrationId(token, true)
        Freshchat.getInstance(context).setPushRegistrationToken(token)
        headers.firebaseToken = token
        database.callHeadersDao().insert(headers)
        updateDeviceToken(TokenRequestBody(token))
    }

    /**
     * Clears the five local tables one after another, outside a transaction. If one delete throws,
     * the later tables are left untouched, the earlier deletes stay done, and the exception goes
     * to onError. With a null onError the exception is swallowed.
     */
    override suspend fun deleteUserData(onError: (suspend (Exception) -> Unit)?) {
        try {
            database.userDao().deleteAll()
            database.addressDao().deleteAll()
            database.cartDao().deleteAll()
            database.callHeadersDao().deleteAll()
            database.userLocationDao().deleteAll()
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    /**
     * Only tells the backend to log out. Local data is removed separately through deleteUserData.
     */
    override suspend fun logoutUser(onError: suspend (Exception) -> Unit): GeneralResponse? {
        return safeApiCall({ service.logout(getCallHeaders().toMap()) }, onError)
    }

    override suspend fun getUserLocation(): UserLocation? {
        return database.userLocationDao().get()
    }

    override val userLocationLiveData: LiveData<UserLocation?>
        get() = database.userLocationDao().getLiveData()

    /**
     * Stores the location and then logs it. The name prefers the address nickname. Each coordinate
     * follows the same address, picked, device order as getCallHeaders, and falls back to 0.0 when
     * all three are null, so the logger always receives numbers.
     */
    override suspend fun saveUserLocation(userLocation: UserLocation?): UserLocation? {
        // A null location is not stored and comes back as null.
        userLocation ?: return null
        database.userLocationDao().insert(userLocation)
        eventLogger.logLocationUser(
            userLocation.address?.nickname ?: userLocation.name,
            userLocation.address?.lat ?: userLocation.latitude ?: userLocation.deviceLat
            ?: 0.0,
            userLocation.address?.lng ?: userLocation.longitude ?: userLocation.deviceLng
            ?: 0.0
        )
        return userLocation
    }

    override suspend fun saveAddresses(addresses: List<Address>?) {
        // A null list changes nothing.
        addresses ?: return
        // The stored location is read before the address table is replaced, so the selected
        // address can be matched against the new list by id.
        val userLocation = getUserLocation()
        // For example, if the selected address has id 7 and the new list holds ids 3 and 7, the
        // selection becomes the new id-7 object. If the list holds only id 3, the selection
        // becomes null.
        if (userLocation?.address != null) {
            // Refresh the selected address from the new list (null if it no longer exists)
            userLocation.address = addresses.firstOrNull { it.id == userLocation.address!!.id }
            database.userLocationDao().insert(userLocation)
        }
        // The old rows are deleted before the new ones are inserted, so addresses missing from the
        // new list disappear and the table mirrors the server list exactly.
        database.addressDao().deleteAll()
        database.addressDao().insert(addresses)
    }

    override suspend fun getAddress(addressId: Long): Address? {
        return database.addressDao().get(id = addressId)
    }

    override val addressesLiveData: LiveData<List<Address?>>
        get() = database.addressDao().getAllLiveData()

    override suspend fun getAddressesFromDb(): List<Address?> {
        return database.addressDao().getAll()
    }

    /**
     * Removes the row only locally. The server-side deletion is deleteAddress.
     */
    override suspend fun deleteAddressFromDb(addressId: Long) {
        database.addressDao().delete(addressId)
    }

    /**
     * Like the registration and login calls, it passes true as the third argument to safeApiCall,
     * which most other calls leave out.
     */
    override suspend fun setupGuest(onError: suspend (Exception) -> Unit): UserResponse? {
        return safeApiCall({ service.setUpGuest(getCallHeaders().toMap()) }, onError, true)
    }

    /*
     * Every method wraps its service call in safeApiCall and passes the caller's onError on unchanged.
     * None of them catches anything itself.
     */
    // ****************
    // For customer
    // ****************

    override suspend fun getCustomerDetails(
      onError: suspend (e: Exception) -> Unit
    ): UpdateUserResponse? {
      // Uses the plain customer endpoint. getFooderCustomerDetails below hits the fooder endpoint
      // with the same headers and response type.
      return safeApiCall(
        { service.getCustomerDetails(getCallHeaders().toMap()) },
        onError
      )
    }

    override suspend fun getFooderCustomerDetails(
      onError: suspend (e: Exception) -> Unit
    ): UpdateUserResponse? {
      return safeApiCall(
        { service.getFooderCustomerDetails(getCallHeaders().toMap()) },
        onError
      )
    }

    override suspend fun registerCustomer(
      body: UserRequestBody,
      onError: suspend (e: Exception) -> Unit
    ): UpdateUserResponse {
      // When safeApiCall yields null, an empty UpdateUserResponse is returned, so callers always
      // get an object, unlike registerFooderCustomer, which returns null.
      return safeApiCall(
        { service.registerCustomer(getCallHeaders().toMap(), body) },
        onError,
        true
      ) ?: UpdateUserResponse()
    }

    override suspend fun registerFooderCustomer(
      body: UserRequestBody,
      onError: suspend (e: Exception) -> Unit
    ): UserResponse? {
      return safeApiCall(
        { service.registerFooderCustomer(getCallHeaders().toMap(), body) },
        onError,
        true
      )
    }

    override suspend fun loginCustomer(
      body: LoginUserRequestBody,
      onError: suspend (e: Exception) -> Unit
    ): UserResponse? {
      return safeApiCall(
        { service.loginCustomer(getCallHeaders().toMap(), body) },
        onError,
        true
      )
    }

    override suspend fun socialLoginCustomer(
      body: SocialLoginRequestBody,
      onError: suspend (e: Exception) -> Unit
    ): UserResponse? {
      return safeApiCall(
        { service.socialLoginCustomer(getCallHeaders().toMap(), body) },
        onError,
        true
      )
    }

    override suspend fun validateOtp(
      body: ValidateOtpRequestBody,
      onError: suspend (e: Exception) -> Unit
    ): UserResponse? {
      return safeApiCall(
        { service.validateOtp(getCallHeaders().toMap(), body) },
        onError
      )
    }

    override suspend fun resendOtp(
      body: ResendFooderUserOtpRequestBody,
      onError: suspend (e: Exception) -> Unit
    ): GeneralResponse? {
      return safeApiCall(
        { service.resendOtp(getCallHeaders().toMap(), body) },
        onError
      )
    }

    override suspend fun resetPassword(
        body: ResetPasswordRequestBody,
        onError: suspend (Exception) -> Unit
    ): UserResponse? = safeApiCall({ service.resetPassword(getCallHeaders().toMap(), body) }, onError)

    override suspend fun forgotPassword(
        body: ForgotPasswordRequestBody,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? = safeApiCall({ service.forgotPassword(getCallHeaders().toMap(), body) }, onError)

    override suspend fun changePassword(
        body: ChangePasswordRequestBody,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? = safeApiCall({ service.changePassword(getCallHeaders().toMap(), body) }, onError)

    /**
     * The map is sent to the service as given, so callers decide which fields appear and which
     * carry null.
     */
    override suspend fun updateUser(
        body: HashMap<String, String?>,
        onError: suspend (Exception) -> Unit
    ): UpdateUserResponse? = safeApiCall({ service.updateUser(getCallHeaders().toMap(), body) }, onError)

    /**
     * The image travels as one multipart part, alongside the usual headers.
     */
    override suspend fun updateProfilePicture(
        image: MultipartBody.Part,
        onError: suspend (Exception) -> Unit
    ): UpdateUserResponse? = safeApiCall({ service.updateProfilePicture(getCallHeaders().toMap(), image) }, onError)

    override suspend fun updateNumber(
        body: UserRequestBody,
        onError: suspend (Exception) -> Unit
    ): UpdateUserResponse? = safeApiCall({ service.updateNumber(getCallHeaders().toMap(), body) }, onError)

    override suspend fun getAddresses(onError: suspend (Exception) -> Unit): GetAddressesResponse? =
        safeApiCall({ service.getAddresses(getCallHeaders().toMap()) }, onError)

    override suspend fun addAddress(
        body: AddEditAddressRequestBody,
        onError: suspend (Exception) -> Unit
    ): AddEditAddressResponse? = safeApiCall({ service.addAddress(getCallHeaders().toMap(), body) }, onError)

    /*
     * Network calls go through safeApiCall with the caller's onError, while cart calls go straight to
     * the local database and take no error callback.
     */
    // Address
    override suspend fun editAddress(
        body: AddEditAddressRequestBody,
        id: Long,
        onError: suspend (exception: Exception) -> Unit
    ): AddEditAddressResponse? = safeApiCall({
        // The headers are built inside the wrapped lambda, so any failure while reading them is
        // handled by safeApiCall and onError as well.
        val headers = getCallHeaders().toMap()
        service.editAddress(headers, body, id)
    }, onError)

    override suspend fun deleteAddress(
        id: Long,
        onError: suspend (exception: Exception) -> Unit
    ): AddEditAddressResponse? = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.deleteAddress(headers, id)
    }, onError)


    // Brand
    override suspend fun findNearestById(
        id: Long,
        branchId: Long?,
        onError: suspend (exception: Exception) -> Unit
    ): BrandResponse? = safeApiCall({
        // The branch is only sent when one is selected
        findNearestByIdRequest(branchId, id)
    }, onError)


    /**
     * Unlike findNearestById, this lookup sends no branch and returns suggested items with the
     * brand.
     */
    override suspend fun findWithSuggestedItemsById(
        id: Long,
        onError: suspend (exception: Exception) -> Unit
    ): SuggestedBrandResponse? = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.findWithSuggestedItemsById(headers, id)
    }, onError)

    override suspend fun getNearestBranches(
        id: Long,
        onError: suspend (exception: Exception) -> Unit
    ): NearestBranchesResponse? = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.getNearestBranches(headers, id)
    }, onError)

    /**
     * The page number comes before the headers in the service call, the reverse of most other
     * calls here.
     */
    override suspend fun getFavourites(
        page: Int,
        onError: suspend (exception: Exception) -> Unit
    ): GetBrandsResponse? = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.getFavourites(page, headers)
    }, onError)

    /**
     * The favourite flag decides what addFavouriteRequest sends for the given body, and that call
     * runs inside safeApiCall.
     */
    override suspend fun addFavourite(
        body: FavouriteBrandRequestBody,
        favourite: Boolean,
        onError: suspend (exception: Exception) -> Unit
    ): GeneralResponse? = safeApiCall({
        addFavouriteRequest(favourite, body)
    }, onError)



    //Cart
    override val cartLiveData: LiveData<Cart?> get() = database.cartDao().getLiveData()
    /**
     * Cart reads and writes touch only the local table. A null cart is ignored by saveCart.
     */
    override suspend fun getCurrentCart(): Cart? = database.cartDao().get()
    override suspend fun saveCart(cart: Cart?) { cart?.let { database.cartDao().insert(it) } }
    /**
     * Clears only the local cart. clearCart further down is the backend call that clears a cart by
     * id.
     */
    override suspend fun deleteCart() {  database.cartDao().deleteAll()  }


    // Settings
    override suspend fun sendFeedback(
        body: ContactUsRequestBody,
        onError: suspend (exception: Exception) -> Unit
    ): GeneralResponse? = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.sendFeedback(headers, body)
    }, onError)

    /**
     * The settings pages come back as a GeneralResponse, not a dedicated type.
     */
    override suspend fun getSettingsPages(
        onError: suspend (exception: Exception) -> Unit
    ): GeneralResponse? = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.getSettingsPages(headers)
    }, onError)

    // Each call fetches request headers and forwards them with its arguments to the
    // network service.
    override suspend fun addOrder(
        body: CartOrder, onError: suspend (Exception) -> Unit
    ): OrderResponse? =
        safeApiCall(
            call = { service.addOrder(getCallHeaders().toMap(), body) },
            onError = onError
        )

    /**
     * The page and size are passed before the headers, in that order.
     */
    override suspend fun getOrders(
        page: Int,
        size: Int,
        onError: suspend (Exception) -> Unit
    ): OrdersResponse? =
        safeApiCall(
            call = { service.getOrders(page, size, getCallHeaders().toMap()) },
            onError = onError
        )

    override suspend fun getNotifications(
        page: Int,
        onError: suspend (Exception) -> Unit
    ): NotificationsResponse? =
        safeApiCall(
            call = { service.getNotifications(page, getCallHeaders().toMap()) },
            onError = onError
        )

    /**
     * Sends a CheckNewLocationRequestBody and returns a CheckNewLocationResponse. The service
     * method name is kept here as it stands.
     */
    override suspend fun findWithBranchTypeById(
        body: CheckNewLocationRequestBody,
        onError: suspend (Exception) -> Unit
    ): CheckNewLocationResponse? =
        safeApiCall(
            call = { service.findWithBranchTypeById(getCallHeaders().toMap(), body) },
            onError = onError
        )

    override suspend fun getOrderTrack(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): OrderTrackingResponse? =
        safeApiCall(
            call = { service.getOrderTrack(getCallHeaders().toMap(), id) },
            onError = onError
        )

    /**
     * getOrderTrack and getOrderStatus take the same id and return the same response type, but
     * call different endpoints.
     */
    override suspend fun getOrderStatus(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): OrderTrackingResponse? =
        safeApiCall(
            call = { service.getOrderStatus(getCallHeaders().toMap(), id) },
            onError = onError
        )

    override suspend fun getOrderDetails(
        id: Long, onError: suspend (Exception) -> Unit
    ): OrderResponse? =
        safeApiCall(
            call = { service.getOrderDetails(getCallHeaders().toMap(), id) },
            onError = onError
        )

    override suspend fun fetchCuisinesFilters(
        onError: suspend (Exception) -> Unit
    ): CuisineResponse? = safeApiCall(
        call = { service.getCuisines(getCallHeaders().toMap()) },
        onError = onError
    )

    // Each remote lookup fetches the call headers, then calls the service
    // through the shared safe API wrapper.
    /*****************Zone stuff***********************/
    override suspend fun getZoneByLatLng(body: ZoneRequestBody): ZoneResponse? {
        // There is no caller callback here. Failures go to a new ZoneByLatLngErrorHandler created
        // for each call, through its invoke method.
        return safeApiCall(
            call = { service.getZoneByLatLng(getCallHeaders().toMap(), body) },
            onError = ZoneByLatLngErrorHandler()::invoke
        )
    }

    /**********************Item stuffs***************/
    override suspend fun searchRestaurants(
        body: SearchBrandsRequestBody,
        onError: suspend (e: Exception) -> Unit
    ): SearchBrandResponse? {
        return safeApiCall(
            call = { service.searchRestaurants(getCallHeaders().toMap(), body) },
            onError = onError
        )
    }

    override suspend fun searchItems(
        body: SearchBrandsRequestBody,
        onError: suspend (e: Exception) -> Unit
    ): SearchBrandResponse? {
        return safeApiCall(
            call = { service.searchItems(getCallHeaders().toMap(), body) },
            onError = onError
        )
    }

    override suspend fun getItemDetails(
        branchId: Long,
        itemId: Long,
        onError: suspend (e: Exception) -> Unit
    ): BranchItemResponse? {
        // The parameters arrive as branchId, itemId, but the service takes itemId before branchId,
        // so the arguments are swapped on purpose.
        return safeApiCall(
            call = {service.getItemDetails(getCallHeaders().toMap(), itemId, branchId)},
            onError = onError
        )
    }

    override suspend fun getLandingPages(onError: suspend (e: Exception) -> Unit): LandingPagesResponse {
        // When safeApiCall yields null, an empty LandingPagesResponse is returned, so callers
        // never see null. getAnnouncement below does the same with AnnouncementResponse.
        return safeApiCall(
            call = {service.getLandingPages(getCallHeaders().toMap())},
            onError = onError
        ) ?: LandingPagesResponse()
    }

    override suspend fun getAnnouncement(onError: suspend (e: Exception) -> Unit): AnnouncementResponse {
        return safeApiCall(
            call = {service.getAnnouncement(getCallHeaders().toMap())},
            onError = onError
        ) ?: AnnouncementResponse()
    }

    override suspend fun getSectionList(
        type: LandingPageType,
        onError: suspend (exception: Exception) -> Unit
    ): SectionDataResponse<SectionData>? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            // The when is used as an expression, so it must cover every LandingPageType. Adding a
            // new type means adding a branch here, or the code will not compile.
            val response=when (type) {
                LandingPageType.TASTES_FROM_THE_WORLD -> service.getAroundTheWorld(
                    headers
                )
                LandingPageType.FIND_YOUR_APPETITE -> service.getFindYourAppetite(
                    headers
                )
                LandingPageType.CATEGORIES -> service.getFilters(headers)
                LandingPageType.VIDEO_SPOTLIGHT -> service.getVideosSpotlight(
                    headers
                )
                // Image spotlight and story sections are fetched from the same endpoint.
                LandingPageType.IMAGES_SPOTLIGHT,LandingPageType.STORY -> service.getImagesSpotlight(
                    headers
                )
                LandingPageType.NEW_ON_FOODAK -> service.getNewOnFoodak(
                    headers
                )

                LandingPageType.PREMIUM -> service.getPremiumBrands(
                    headers
                )
                LandingPageType.FOODAK_EXCLUSIVE -> service.getExclusiveBrands(
                    headers
                )

                LandingPageType.TOP_BRANDS -> service.getTopBrands(
                    headers
                )

                LandingPageType.DEALS_FOR_YOU -> service.getDealsForYou(
                    headers
                )

                LandingPageType.CASHBACK -> service.getCashback(
                    headers
                )
                LandingPageType.RESTAURANT_BANNER->service.getRestaurantBanners(
                    headers
                )
                // NONE falls back to the same endpoint as NEW_ON_FOODAK.
                LandingPageType.NONE -> service.getNewOnFoodak(
                    headers
                )
            }
            // Every section type is a SectionData, so each response is read as a list of them.
            @Suppress("UNCHECKED_CAST")
            response as Response<SectionDataResponse<SectionData>>
        }, onError)
    }

    override suspend fun getLandingPageBrands(
        queries: Map<String, String>,
        onError: suspend (exception: Exception) -> Unit
    ): GetBrandsResponse {
        // The query map is passed through unchanged as the request queries. A null result becomes
        // an empty GetBrandsResponse.
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getBrandsListing(
                queries,
                headers
            )
        }, onError) ?: GetBrandsResponse()
    }

    override suspend fun getSubpageItems(
        sectionData: SectionData,
        queries: Map<String, String>,
        onError: suspend (exception: Exception) -> Unit
    ): SubPageItemsResponse? {
        // The fetcher is given this repository and the queries, and its result runs inside
        // safeApiCall, so its failures reach onError too.
        return safeApiCall({
            // The section's type picks the endpoint (SubpageItemsFetcher).
            SubpageItemsFetcher(sectionData, this, queries)()
        }, onError)
    }

    override suspend fun getVideosFiltered(
        filterType: Long,
        onError: suspend (exception: Exception) -> Unit
    ): SectionDataResponse<VideoSpotlight>? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            // The filter type is a Long sent before the headers, and the result is typed as video
            // spotlight sections.
            service.getVideosSpotlightFilter(
                filterType,
                headers
            )
        }, onError)
    }

    override suspend fun getDeliveryFees(
        body: GetDeliveryFeeRequestBody,
        onError: suspend (exception: Exception) -> Unit
    ): GetDeliveryFeesResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getDeliveryFees(headers, body)
        }, onError)
    }

    /**
     * A null result becomes a default CheckSupportButtonStatusResponse, so the caller always gets
     * an object to read the button state from.
     */
    override suspend fun getChatButtonStatus(onError: suspend (exception: Exception) -> Unit): CheckSupportButtonStatusResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getChatButtonStatus(headers)
        }, onError) ?: CheckSupportButtonStatusResponse()
    }

    override suspend fun getReorder(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): ReorderResponse? {
        return safeApiCall(
            {
                val headers = getCallHeaders().toMap()
                // Named arguments bind the id to orderId.
                service.getReorder(
                    headers = headers,
                    orderId = id
                )
            }, onError
        )
    }

    override suspend fun reorderStoryItems(
        body: ReorderStoryRequestBody,
        onError: suspend (Exception) -> Unit
    ): ReorderResponse? {
        return safeApiCall(
            {
                val headers = getCallHeaders().toMap()
                service.reorderStoryItems(
                    headers = headers,
                    body = body
                )
            }, onError
        )
    }

    override suspend fun getStoryItems(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): StoryItemsResponse? {
        return safeApiCall(
            {
                val headers = getCallHeaders().toMap()
                // The story id is passed as the service's orderId parameter.
                service.getStoryItems(
                    headers = headers,
                    orderId = id
                )
            }, onError
        )
    }

    /* card */
    override suspend fun getCards(onError: suspend (Exception) -> Unit): CardsResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getCards(headers)
        }, onError)
    }

    override suspend fun deleteCard(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            // The card id goes to the service as cardId.
            service.deleteCard(headers = headers, cardId = id)
        }, onError)
    }

    /* promo code */
    override suspend fun getPromoCode(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): PromoCodeResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getPromoCode(headers, id)
        }, onError)
    }

    /**
     * Sends the promo body for server-side validation. getPromoCode above fetches a code by id
     * instead.
     */
    override suspend fun validatePromoCode(
        body: ValidatePromoCodeRequestBody,
        onError: suspend (Exception) -> Unit
    ): ValidatePromoCodeResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.validatePromoCode(headers, body)
        }, onError)
    }

    /* device token */
    override suspend fun updateDeviceToken(body: TokenRequestBody): GeneralResponse? {
        // Called from saveFirebaseTokenToDb once the token is stored. There is no caller callback,
        // so failures go to a fresh DeviceTokenUpdateErrorHandler.
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.updateDeviceToken(headers, body)
        }, DeviceTokenUpdateErrorHandler()::invoke)
    }

    /*
     * Each call delegates to FoodakService through safeApiCall and passes the caller's onError along.
     * Results are nullable, so callers must handle a null response.
     */
    // Foodershub Stories
    override suspend fun addStory(
        body: Map<String, RequestBody>,
        image: MultipartBody.Part?,
        video: MultipartBody.Part?,
        onError: suspend (Exception) -> Unit
    ): AddStoryResponse? {
        // The image and video parts are nullable and passed through as given, together with the
        // text parts in body.
        return safeApiCall({
            service.addStory(
                getCallHeaders().toMap(),
                body,
                image,
                video
            )
        }, onError)
    }

    override suspend fun reportStory(
        body: ReportStoryRequestBody,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? {
        return safeApiCall({
            service.reportStory(
                getCallHeaders().toMap(),
                body
            )
        }, onError)
    }

    override suspend fun deleteStory(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? {
        return safeApiCall({
            service.deleteStory(
                getCallHeaders().toMap(),
                id
            )
        }, onError)
    }

    /**
     * The view count update returns a plain GeneralResponse, while viewStory below returns a
     * ViewStoryResponse.
     */
    override suspend fun updateStoryViewCount(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? {
        return safeApiCall({ service.updateStoryViewCount(getCallHeaders().toMap(), id) }, onError)
    }

    override suspend fun likeStory(id: Long, onError: suspend (Exception) -> Unit): GeneralResponse? {
        return safeApiCall({ service.likeStory(getCallHeaders().toMap(), id) }, onError)
    }

    override suspend fun unlikeStory(id: Long, onError: suspend (Exception) -> Unit): GeneralResponse? {
        return safeApiCall({ service.unlikeStory(getCallHeaders().toMap(), id) }, onError)
    }

    override suspend fun viewStory(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): ViewStoryResponse? {
        return safeApiCall({ service.viewStory(getCallHeaders().toMap(), id) }, onError)
    }

    /**
     * The page and query come before the headers in this service call.
     */
    override suspend fun getAllFooders(
        page: Int,
        query: String,
        onError: suspend (Exception) -> Unit
    ): AllFoodersResponse? {
        return safeApiCall({
            service.getAllFooders(page, query, getCallHeaders().toMap())
        }, onError)
    }

    override suspend fun getFoodersProfileOwner(onError: suspend (Exception) -> Unit): FoodersProfileResponse? {
        return safeApiCall(
            call = {
                service.getFoodersProfileOwner(
                getCallHeaders().toMap()
            )
            }, onError = onError
        )
    }

    override suspend fun getFoodersProfileViewer(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): FoodersProfileResponse? {
        return safeApiCall(
            call = {
                service.getFoodersProfileViewer(
                    getCallHeaders().toMap(),
                    id
                )
            }, onError = onError
        )
    }

    override suspend fun getMyStories(onError: suspend (Exception) -> Unit): MyStoriesResponse? {
        return safeApiCall(
            call = {
                service.getMyStories(
                getCallHeaders().toMap()
            )
            }, onError = onError
        )
    }

    override suspend fun getFollowings(
        page: Int,
        query: String,
        onError: suspend (Exception) -> Unit
    ): AllFoodersResponse? {
        // Followings and followers share the AllFoodersResponse type and the same page and query
        // arguments.
        return safeApiCall(
            call = {
                service.getFollowings(
                    page = page,
                    query = query,
                    headers = getCallHeaders().toMap()
                )
            }, onError = onError
        )
    }

    override suspend fun getFollowers(
        page: Int,
        query: String,
        onError: suspend (Exception) -> Unit
    ): AllFoodersResponse? {
        // Named arguments keep the query and headers bound to the right parameters.
        return safeApiCall(
            call = {
                service.getFollowers(
                    page = page,
                    query = query,
                    headers = getCallHeaders().toMap()
                )
            }, onError = onError
        )
    }

    /**
     * follow and unFollow take the same fooder id and both return a FollowFooderResponse.
     */
    override suspend fun follow(id: Long, onError: suspend (Exception) -> Unit): FollowFooderResponse? {
        return safeApiCall(
            call = {
                service.follow(
                getCallHeaders().toMap(),
                id
            )
            }, onError = onError
        )
    }

    override suspend fun unFollow(id: Long, onError: suspend (Exception) -> Unit): FollowFooderResponse? {
        return safeApiCall(
            call = {
                service.unFollow(
                getCallHeaders().toMap(),
                id
            )
            }, onError = onError
        )
    }

    /**
     * The headers come first and the page second here, the reverse of getAllFooders.
     */
    override suspend fun getStoriesOfFooders(
        page: Int,
        onError: suspend (Exception) -> Unit
    ): StoriesResponse? {
        return safeApiCall(
            call = {
                service.getStoriesOfFooders(
                getCallHeaders().toMap(),
                page
            )
            }, onError = onError
        )
    }

    override suspend fun getStoriesOfFoodersIamFollowing(
        page: Int,
        onError: suspend (e: Exception) -> Unit,
    ): StoriesResponse? {
        // The next three story feeds differ only in the endpoint they call. Each uses named
        // headers and page arguments.
        return safeApiCall({
            service.getStoriesOfFoodersIamFollowing(
                headers = getCallHeaders().toMap(), page = page
            )
        }, onError = onError)
    }

    override suspend fun getStoriesOfNewFooders(
        page: Int,
        onError: suspend (e: Exception) -> Unit,
    ): StoriesResponse? {
        return safeApiCall({
            service.getStoriesOfNewFooders(
                headers = getCallHeaders().toMap(), page = page
            )
        }, onError = onError)
    }

    override suspend fun getStoriesOfFoodersInMyZone(
        page: Int,
        onError: suspend (e: Exception) -> Unit,
    ): StoriesResponse? {
        return safeApiCall({
            service.getStoriesOfFoodersInMyZone(
                headers = getCallHeaders().toMap(), page = page
            )
        }, onError = onError)
    }


    override suspend fun getPremiumLandingPages(
        isRetail: Boolean,
        onError: suspend (e: Exception) -> Unit,
    ): PremiumLandingPagesResponse {
        // The retail flag is sent as a number: true gives 1 and false gives 0. A null result
        // becomes an empty PremiumLandingPagesResponse.
        return safeApiCall({
            service.getPremiumLandingPages(
                headers = getCallHeaders().toMap(), page = if (isRetail) 1 else 0
            )
        }, onError = onError) ?: PremiumLandingPagesResponse()
    }

    override suspend fun getPremiumAppetite(
        isRetail: Boolean,
        onError: suspend (e: Exception) -> Unit,
    ): PremiumAppetitesResponse? {
        // Uses the same 1/0 retail mapping, but unlike the neighbouring premium calls this one can
        // return null.
        return safeApiCall({
            service.getPremiumAppetites(
                headers = getCallHeaders().toMap(), page = if (isRetail) 1 else 0
            )
        }, onError = onError)
    }

    override suspend fun getPremiumByCountry(
        isRetail: Boolean,
        onError: suspend (e: Exception) -> Unit,
    ): PremiumByCountryBrandsResponse {
        // Uses the 1/0 retail mapping and falls back to an empty PremiumByCountryBrandsResponse.
        return safeApiCall({
            service.getPremiumByCountry(
                headers = getCallHeaders().toMap(), page = if (isRetail) 1 else 0
            )
        }, onError = onError) ?: PremiumByCountryBrandsResponse()
    }

    override suspend fun getPremiumCashback(
        isRetail: Boolean,
        isPremium: Boolean,
        onError: suspend (e: Exception) -> Unit,
    ): PremiumCashbackResponse {
        return safeApiCall({
            // Unlike the other premium endpoints, cashback takes its flags as the strings
            // "true"/"false" rather than 1/0.
            service.getPremiumCashback(
                headers = getCallHeaders().toMap(),
                page = if (isRetail) "true" else "false",
                premium = if (isPremium) "true" else "false"
            )
        }, onError = onError) ?: PremiumCashbackResponse()
    }

    override suspend fun getPremiumVideoSpotlight(
        isRetail: Boolean,
        onError: suspend (e: Exception) -> Unit,
    ): SectionDataResponse<VideoSpotlight> {
        // A null result becomes an empty SectionDataResponse of VideoSpotlight, so callers always
        // get an object.
        return safeApiCall({
            service.getPremiumVideoSpotlight(
                headers = getCallHeaders().toMap(), page = if (isRetail) 1 else 0
            )
        }, onError = onError) ?: SectionDataResponse<VideoSpotlight>()
    }

    /*
     * Repository implementation. The remote calls below fetch the call headers first
     * and then send a request through the shared safe-call wrapper: premium appetite,
     * stories, cart, wallet, vouchers and cashback brands.
     */
    override suspend fun getPremiumAppetiteItems(
        queries: Map<String, String>,
        onError: suspend (Exception) -> Unit
    ): SubPageItemsResponse {
        // The queries come before the headers, and a null result becomes an empty
        // SubPageItemsResponse.
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getPremiumAppetiteItems(queries, headers)
        }, onError = onError) ?: SubPageItemsResponse()
    }

    override suspend fun getStoriesLandingPage(
        queries: Map<String, String>,
        onError: suspend (Exception) -> Unit
    ): StoriesResponse {
        // Here the headers come before the queries, the reverse of getPremiumAppetiteItems. A null
        // result becomes an empty StoriesResponse.
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getStoriesLandingPage(headers, queries)
        }, onError = onError) ?: StoriesResponse()
    }

    override suspend fun clearCart(
        cartId: Long,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? {
        // Clears the cart on the backend only. The local cart row stays until deleteCart is
        // called.
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.clearCart(headers, cartId)
        }, onError = onError)
    }

    /**
     * Wallet listing is paged, while getWalletDetails below takes no page.
     */
    override suspend fun getWalletListing(page: Int, onError: suspend (Exception) -> Unit): WalletResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getWalletListing(page, headers)
        }, onError = onError)
    }

    override suspend fun getWalletDetails(onError: suspend (Exception) -> Unit): WalletDetailsResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getWalletDetails(headers)
        }, onError = onError)
    }

    /**
     * Active and inactive vouchers come from separate endpoints with the same page and headers
     * arguments.
     */
    override suspend fun getVoucherActiveListing(page: Int, onError: suspend (Exception) -> Unit): VoucherResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getVoucherActiveListing(page, headers)
        }, onError = onError)
    }

    override suspend fun getVoucherInActiveListing(page: Int, onError: suspend (Exception) -> Unit): VoucherResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getVoucherInActiveListing(page, headers)
        }, onError = onError)
    }

    /**
     * Fetches brands tied to the given id, passing the headers before the id.
     */
    override suspend fun getCashbackBrands(id: Long, onError: suspend (Exception) -> Unit): GetBrandsResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getCashbackBrands(headers, id)
        }, onError = onError)
    }
}
