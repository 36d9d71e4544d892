/*
 * Declares the app's data-access contract and the helpers that turn Retrofit responses into
 * nullable results. Remote methods mostly take an onError callback, while the local methods
 * persist the user, tokens, addresses, location and cart and expose them as LiveData. An
 * implementation passes a lambda that returns a Response to safeApiCall or safeApiCallGeneric. The
 * private safeApiResult functions run that lambda and map HTTP failures, thrown exceptions and
 * (for safeApiCall) a body status other than "success" into Result.Error. The public wrapper then
 * builds an Exception from getApiErrorMessage, awaits onError and returns null, so callers see a
 * null result only after their error callback has finished.
 */
package com.midarex.foodak2020.repository

import androidx.lifecycle.LiveData
import com.google.gson.reflect.TypeToken

import com.midarex.foodak2020.models.address.AddEditAddressRequestBody
import com.midarex.foodak2020.models.address.AddEditAddressResponse
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.address.GetAddressesResponse
import com.midarex.foodak2020.models.address.ZoneRequestBody
import com.midarex.foodak2020.models.address.ZoneResponse
import com.midarex.foodak2020.models.base.BaseResponse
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
import com.midarex.foodak2020.repository.network.NetworkLayerFactory
import com.squareup.moshi.JsonAdapter

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

/**
 * The contract has three groups: remote calls (most with an onError callback of the same type the
 * safeApiCall helpers accept, so it can be passed straight through), local persistence calls
 * without onError, and LiveData properties for observing stored state. Most remote results are
 * nullable. Members declared with a non-null result must return a value even when the request
 * fails.
 */
interface Repository {
    // User API
    suspend fun updateDeviceToken(body: TokenRequestBody): GeneralResponse?
    suspend fun setupGuest(onError: suspend (Exception) -> Unit): UserResponse?
    suspend fun registerFooderCustomer(body: UserRequestBody, onError: suspend (Exception) -> Unit): UserResponse?
    suspend fun registerCustomer(body: UserRequestBody, onError: suspend (Exception) -> Unit): UpdateUserResponse
    /**
     * Returns the same UserResponse type as loginCustomer and setupGuest. Only the request body
     * type differs.
     */
    suspend fun socialLoginCustomer(body: SocialLoginRequestBody, onError: suspend (Exception) -> Unit): UserResponse?
    suspend fun loginCustomer(body: LoginUserRequestBody, onError: suspend (Exception) -> Unit): UserResponse?
    suspend fun logoutUser(onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun forgotPassword(body: ForgotPasswordRequestBody, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun resetPassword(body: ResetPasswordRequestBody, onError: suspend (Exception) -> Unit): UserResponse?
    suspend fun resendOtp(body: ResendFooderUserOtpRequestBody, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun validateOtp(body: ValidateOtpRequestBody, onError: suspend (Exception) -> Unit): UserResponse?
    suspend fun changePassword(body: ChangePasswordRequestBody, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun getCards(onError: suspend (Exception) -> Unit): CardsResponse?
    suspend fun deleteCard(id: Long, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun updateProfilePicture(image: MultipartBody.Part, onError: suspend (Exception) -> Unit): UpdateUserResponse?
    suspend fun updateUser(body: HashMap<String, String?>, onError: suspend (Exception) -> Unit): UpdateUserResponse?
    suspend fun getCustomerDetails(onError: suspend (Exception) -> Unit): UpdateUserResponse?
    suspend fun getFooderCustomerDetails(onError: suspend (Exception) -> Unit): UpdateUserResponse?
    suspend fun deleteUserData(onError: (suspend (Exception) -> Unit)? = null)
    /**
     * Takes the same UserRequestBody type as the two register methods. It returns an
     * UpdateUserResponse rather than a UserResponse.
     */
    suspend fun updateNumber(body: UserRequestBody, onError: suspend (Exception) -> Unit): UpdateUserResponse?
    suspend fun getAllFooders(page: Int = 1, query: String = "", onError: suspend (Exception) -> Unit): AllFoodersResponse?
    suspend fun getFollowers(page: Int = 1, query: String = "", onError: suspend (Exception) -> Unit): AllFoodersResponse?
    suspend fun getFollowings(page: Int = 1, query: String = "", onError: suspend (Exception) -> Unit): AllFoodersResponse?
    suspend fun getFoodersProfileOwner(onError: suspend (Exception) -> Unit): FoodersProfileResponse?
    suspend fun getFoodersProfileViewer(id: Long, onError: suspend (Exception) -> Unit): FoodersProfileResponse?
    // Address API
    suspend fun getAddresses(onError: suspend (Exception) -> Unit): GetAddressesResponse?
    suspend fun editAddress(body: AddEditAddressRequestBody, id: Long, onError: suspend (Exception) -> Unit): AddEditAddressResponse?
    suspend fun addAddress(body: AddEditAddressRequestBody, onError: suspend (Exception) -> Unit): AddEditAddressResponse?
    suspend fun getZoneByLatLng(body: ZoneRequestBody): ZoneResponse?
    suspend fun deleteAddress(id: Long, onError: suspend (Exception) -> Unit): BaseResponse<*>?
    suspend fun getUserLocation(): UserLocation?
    suspend fun getAddress(addressId: Long): Address?
    // Wallet API
    suspend fun getWalletDetails(onError: suspend (Exception) -> Unit): WalletDetailsResponse?
    suspend fun getWalletListing(page: Int = 1, onError: suspend (Exception) -> Unit): WalletResponse?
    suspend fun getVoucherActiveListing(page: Int = 1, onError: suspend (Exception) -> Unit): VoucherResponse?
    suspend fun getVoucherInActiveListing(page: Int = 1, onError: suspend (Exception) -> Unit): VoucherResponse?
    // Brand API
    suspend fun getFavourites(page: Int, onError: suspend (Exception) -> Unit): GetBrandsResponse?
    suspend fun getCashbackBrands(id: Long, onError: suspend (Exception) -> Unit): GetBrandsResponse?
    suspend fun getPromoCode(id: Long, onError: suspend (Exception) -> Unit): PromoCodeResponse?
    suspend fun addFavourite(body: FavouriteBrandRequestBody, favourite: Boolean, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun findNearestById(id: Long, branchId: Long? = null, onError: suspend (Exception) -> Unit): BrandResponse?
    suspend fun findWithSuggestedItemsById(id: Long, onError: suspend (Exception) -> Unit): SuggestedBrandResponse?
    suspend fun findWithBranchTypeById(body: CheckNewLocationRequestBody, onError: suspend (Exception) -> Unit): CheckNewLocationResponse?
    suspend fun getNearestBranches(id: Long, onError: suspend (Exception) -> Unit): NearestBranchesResponse?
    suspend fun searchRestaurants(body: SearchBrandsRequestBody, onError: suspend (Exception) -> Unit): SearchBrandResponse?
    suspend fun fetchCuisinesFilters(onError: suspend (Exception) -> Unit): CuisineResponse?
    suspend fun searchItems(body: SearchBrandsRequestBody, onError: suspend (Exception) -> Unit): SearchBrandResponse?
    suspend fun getItemDetails(branchId: Long, itemId: Long, onError: suspend (Exception) -> Unit): BranchItemResponse?
    // Cart API
    suspend fun getCurrentCart(): Cart?
    suspend fun clearCart(cartId: Long, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun deleteCart()
    /**
     * Unlike getCurrentCart and deleteCart just above, this cart-related call reports failures
     * through onError.
     */
    suspend fun validatePromoCode(body: ValidatePromoCodeRequestBody, onError: suspend (Exception) -> Unit): ValidatePromoCodeResponse?
    // Order API
    suspend fun addOrder(body: CartOrder, onError: suspend (Exception) -> Unit): OrderResponse?
    suspend fun getOrders(page: Int = 1, size: Int = 1, onError: suspend (Exception) -> Unit): OrdersResponse?
    suspend fun getOrderStatus(id: Long, onError: suspend (Exception) -> Unit): OrderTrackingResponse?
    suspend fun getOrderDetails(id: Long, onError: suspend (Exception) -> Unit): OrderResponse?
    suspend fun getReorder(id: Long, onError: suspend (Exception) -> Unit): ReorderResponse?
    suspend fun getOrderTrack(id: Long, onError: suspend (Exception) -> Unit): OrderTrackingResponse?
    suspend fun getDeliveryFees(body: GetDeliveryFeeRequestBody, onError: suspend (Exception) -> Unit): GetDeliveryFeesResponse?
    suspend fun getChatButtonStatus(onError: suspend (Exception) -> Unit): CheckSupportButtonStatusResponse
    // Notification API
    suspend fun getNotifications(page: Int = 1, onError: suspend (Exception) -> Unit): NotificationsResponse?
    // Landing Pages API
    suspend fun getSectionList(type: LandingPageType, onError: suspend (Exception) -> Unit): SectionDataResponse<SectionData>?
    suspend fun getLandingPages(onError: suspend (Exception) -> Unit): LandingPagesResponse
    /**
     * The query map is typed String to String, so callers must convert numeric or boolean filters
     * to text before passing them.
     */
    suspend fun getLandingPageBrands(queries: Map<String, String>, onError: suspend (Exception) -> Unit): GetBrandsResponse
    /**
     * Uses the same query map shape as getLandingPageBrands but returns story data. The result is
     * non-null.
     */
    suspend fun getStoriesLandingPage(queries: Map<String, String>, onError: suspend (Exception) -> Unit): StoriesResponse
    /**
     * Takes no parameters besides onError. The non-null result means an implementation has to
     * return a value even when the request fails.
     */
    suspend fun getAnnouncement(onError: suspend (Exception) -> Unit): AnnouncementResponse
    /**
     * Needs both the SectionData being opened and the query map. Unlike its neighbours, it may
     * return null.
     */
    suspend fun getSubpageItems(sectionData: SectionData, queries: Map<String, String>, onError: suspend (Exception) -> Unit): SubPageItemsResponse?
    // Contact Us API
    suspend fun sendFeedback(body: ContactUsRequestBody, onError: suspend (Exception) -> Unit): GeneralResponse?
    // Other API
    suspend fun getVideosFiltered(filterType: Long, onError: suspend (Exception) -> Unit): SectionDataResponse<VideoSpotlight>?
    suspend fun getGoogleNearbyPlaces(lat: Double, lng: Double, onError: suspend (Exception) -> Unit): GooglePlacesResponse?
    suspend fun getSettingsPages(onError: suspend (Exception) -> Unit): GeneralResponse?
    // Premium API
    suspend fun getPremiumAppetite(isRetail: Boolean, onError: suspend (Exception) -> Unit): PremiumAppetitesResponse?
    suspend fun getPremiumAppetiteItems(queries: Map<String, String>, onError: suspend (Exception) -> Unit): SubPageItemsResponse
    /**
     * Takes two independent flags, so four combinations of retail and premium can be requested.
     */
    suspend fun getPremiumCashback(isRetail: Boolean, isPremium: Boolean, onError: suspend (Exception) -> Unit): PremiumCashbackResponse
    /**
     * Like the other premium calls here, it is selected by isRetail and returns a non-null result.
     */
    suspend fun getPremiumByCountry(isRetail: Boolean, onError: suspend (Exception) -> Unit): PremiumByCountryBrandsResponse
    /**
     * Returns the same SectionDataResponse<VideoSpotlight> shape as getVideosFiltered, but it is
     * keyed by isRetail instead of a filter id.
     */
    suspend fun getPremiumVideoSpotlight(isRetail: Boolean, onError: suspend (Exception) -> Unit): SectionDataResponse<VideoSpotlight>
    /**
     * Non-null result keyed only by isRetail.
     */
    suspend fun getPremiumLandingPages(isRetail: Boolean, onError: suspend (Exception) -> Unit): PremiumLandingPagesResponse
    // Foodershub API
    suspend fun getStoriesOfFooders(page: Int = 1, onError: suspend (Exception) -> Unit): StoriesResponse?
    suspend fun getStoriesOfFoodersInMyZone(page: Int = 1, onError: suspend (Exception) -> Unit): StoriesResponse?
    suspend fun getStoriesOfFoodersIamFollowing(page: Int = 1, onError: suspend (Exception) -> Unit): StoriesResponse?
    suspend fun getStoriesOfNewFooders(page: Int = 1, onError: suspend (Exception) -> Unit): StoriesResponse?
    suspend fun reportStory(body: ReportStoryRequestBody, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun viewStory(id: Long, onError: suspend (Exception) -> Unit): ViewStoryResponse?
    suspend fun deleteStory(id: Long, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun addStory(
        body: Map<String, RequestBody>,
        image: MultipartBody.Part?,
        video: MultipartBody.Part?,
        onError: suspend (Exception) -> Unit
    ): AddStoryResponse?

    suspend fun updateStoryViewCount(id: Long, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun likeStory(id: Long, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun unlikeStory(id: Long, onError: suspend (Exception) -> Unit): GeneralResponse?
    suspend fun follow(id: Long, onError: suspend (Exception) -> Unit): FollowFooderResponse?
    suspend fun unFollow(id: Long, onError: suspend (Exception) -> Unit): FollowFooderResponse?

    suspend fun getMyStories(onError: suspend (Exception) -> Unit): MyStoriesResponse?
    suspend fun getStoryItems(id: Long, onError: suspend (Exception) -> Unit): StoryItemsResponse?
    suspend fun reorderStoryItems(body: ReorderStoryRequestBody, onError: suspend (Exception) -> Unit): ReorderResponse?
    // Local API
    suspend fun getCallHeaders(): CallHeaders
    /**
     * Not suspending. Both safeApiCall wrappers call it on the Throwable held in Result.Error, and
     * its returned text becomes the message of the Exception handed to onError.
     */
    fun getApiErrorMessage(throwable: Throwable): String

    /**
     * Local storage for the push token. Unlike updateDeviceToken, it takes a bare string and
     * reports no result.
     */
    suspend fun saveFirebaseTokenToDb(token: String)
    /**
     * Stores the access token string as given.
     */
    suspend fun saveAuthTokenToDb(accessToken: String)
    /**
     * Stores a device id string. This is the kind of value safeApiCall can copy from the
     * "x-device-id" response header into xDeviceId.
     */
    suspend fun updateXDeviceId(deviceId: String)
    /**
     * Accepts null, so callers can pass a possibly missing user without checking first.
     */
    suspend fun saveUserToDb(user: User?)
    /**
     * Suspending read of the stored user. userLiveData below offers the same data as an observable
     * stream.
     */
    suspend fun getUserFromDb(): User?
    val userLiveData: LiveData<User?>
    /**
     * Takes raw coordinates rather than a UserLocation object. Observers can follow the stored
     * location through userLocationLiveData.
     */
    suspend fun updateDeviceLocation(lat: Double, lng: Double)
    /**
     * Nullable element type, so observers must handle the state where no location is stored.
     */
    val userLocationLiveData: LiveData<UserLocation?>

    /**
     * The element type is nullable, so consumers must skip or handle null entries.
     */
    suspend fun getAddressesFromDb(): List<Address?>
    /**
     * Takes a nullable list, letting a failed remote fetch result be passed in directly.
     */
    suspend fun saveAddresses(addresses: List<Address>?)
    /**
     * Removes by id only. The remote deleteAddress is a separate call.
     */
    suspend fun deleteAddressFromDb(addressId: Long)
    /**
     * Same nullable-element list shape as getAddressesFromDb.
     */
    val addressesLiveData: LiveData<List<Address?>>

    /**
     * Accepts null, matching the nullable Cart exposed by cartLiveData and getCurrentCart.
     */
    suspend fun saveCart(cart: Cart?)
    /**
     * Returns a UserLocation?, unlike the other save methods, which return nothing.
     */
    suspend fun saveUserLocation(userLocation: UserLocation?): UserLocation?
    val cartLiveData: LiveData<Cart?>
}

/**
 * For endpoints whose body is not a BaseResponse. It checks only the HTTP outcome, never a status
 * field, and it drops the response headers. It returns the body, or null after onError has run.
 */
suspend fun <T> Repository.safeApiCallGeneric(
    call: suspend () -> Response<T>,
    onError : suspend (Exception) -> Unit
): T?{
    // Success carries the body taken with !! in safeApiResultGeneric, so a non-null Success always
    // yields a non-null T.
    return when (val result = safeApiResultGeneric(call=call)){
        is Result.Success -> result.data
        is Result.Error -> {
            // Only the text from getApiErrorMessage is passed on. The original exception's type
            // and stack trace are not attached to the new Exception.
            val e = Exception(getApiErrorMessage(result.exception))
            // onError is suspending and is awaited before null is returned, so any work it does
            // finishes before the caller sees the null.
            onError(e)
            null
        }
    }
}
/**
 * G must extend BaseResponse<T>, which lets safeApiResult read status and errorMessages and lets
 * this function set xDeviceId. setDeviceId defaults to false, and it comes after onError, so
 * callers usually pass it by name.
 */
suspend fun <T,G : BaseResponse<T>> Repository.safeApiCall(
    call: suspend () -> Response<G>,
    onError : suspend (Exception) -> Unit
, setDeviceId : Boolean = false): G?{
    // On success, the response body is returned as-is, after the optional header copy below.
    return when (val result = safeApiResult(call=call)){
        is Result.Success -> result.data.apply {
            // With setDeviceId true, the header value always overwrites xDeviceId, including with
            // null if the header is absent. For example, a response with "x-device-id: abc" sets
            // xDeviceId to "abc".
            if(setDeviceId) xDeviceId = result.headers?.get("x-device-id")
        }
        is Result.Error -> {
            // Same error path as safeApiCallGeneric: the message is re-wrapped, onError is
            // awaited, and null is returned.
            val e = Exception(getApiErrorMessage(result.exception))
            onError(e)
            null
        }
    }
}

/**
 * Turns any outcome of the call into Result.Success with body and headers, or Result.Error. It
 * never throws to its caller because the outer catch takes every Exception.
 */
private suspend fun <T> safeApiResultGeneric(
    call: suspend () -> Response<T>
): Result<T>{
    // The try covers both the network call and the !! below. A 2xx response with no body therefore
    // becomes Result.Error with a NullPointerException.
    try {
        // Runs the supplied suspending Retrofit call. I/O or conversion failures thrown here go to
        // the outer catch.
        val response = call()
        // isSuccessful is Retrofit's check for an HTTP code from 200 to 299.
        return if (response.isSuccessful) Result.Success(response.body()!!, response.headers()) else {
            // Without an error body, there is no server text to parse, so the HTTP status message
            // is used instead.
            val e = if (response.errorBody() != null) {
                // The error body stream can be read only once. It is stored in error so that both
                // the parse attempt and the fallback use the same text.
                var error: String? = response.errorBody()!!.string()
                // Parsing is optional. Any failure falls back to the raw text rather than
                // escaping.
                try {

                    // Builds a Moshi adapter for BaseResponse from the Type of a Gson TypeToken. A
                    // new instance is created on every failed response.
                    val jsonAdapterResponse: JsonAdapter<BaseResponse<*>> = NetworkLayerFactory.createMoshiInstance()
                            .adapter(object : TypeToken<BaseResponse<Any>>() {}.type)

                    // fromJson throws on text that is not JSON, such as an HTML error page, which
                    // sends control to the catch with the raw text.
                    val body = jsonAdapterResponse.fromJson(error)
                    // Prefers the server's errorMessages and keeps the raw text when it is absent.
                    // For example, {"errorMessages":"Invalid code"} gives "Invalid code", while
                    // {"status":"fail"} gives the whole JSON string.
                    error = body?.errorMessages ?: error
                    Exception(error)

                } catch (e: Exception) {
                    // Fallback when parsing fails: the message is the unparsed error body text.
                    Exception(error)
                }
            } else {
                // raw() is the OkHttp response, and its message is the HTTP reason phrase sent
                // with the status line.
                Exception(response.raw().message)
            }
            // Both the error-body branch and the no-body branch end in the same Result.Error.
            Result.Error(e)
        }
    } catch (e: Exception) {
        // Catches failures from the call itself and from the !! on the body.
        return Result.Error(e)
    }
}
/**
 * Same as safeApiResultGeneric, except that it also fails a 2xx response whose body status is not
 * exactly "success".
 */
private suspend fun <T,G : BaseResponse<T>> safeApiResult(
    call: suspend ()-> Response<G>
): Result<G> {
    // As above, the whole evaluation is wrapped, so no exception reaches safeApiCall.
    try {
        // Executes the Retrofit call supplied by the implementation.
        val response = call()
        // Only HTTP 2xx responses reach the status check.
        return if(response.isSuccessful) {
            // A null body makes status null, which also differs from "success", so an empty 200
            // response becomes an error. For example, HTTP 200 with
            // {"status":"fail","errorMessages":"Out of zone"} yields Error("Out of zone").
            if(response.body()?.status != "success"){
                // errorMessages may be null, giving an Exception with a null message for
                // getApiErrorMessage to handle.
                val errorMessages=response.body()?.errorMessages

                // Server-side failures reported with HTTP 200 leave through the same error path as
                // non-2xx codes.
                Result.Error(Exception(errorMessages))

            }
           else {
                // The body cannot be null here, because a null body fails the status check above.
                Result.Success(response.body()!!, response.headers())
            }
        } else {
            // The non-2xx handling from here down matches safeApiResultGeneric.
            val e = if(response.errorBody()!=null) {
                // The body is read once into error for reuse.
                var error: String? = response.errorBody()!!.string()
                // A parse failure falls back to the raw text.
                try {

                    // A fresh adapter is built per failure, as in the generic version.
                    val jsonAdapterResponse: JsonAdapter<BaseResponse<*>> = NetworkLayerFactory.createMoshiInstance()
                            .adapter(object : TypeToken<BaseResponse<Any>>() {}.type)

                    // Throws on non-JSON text, which is handled by the catch below.
                    val body = jsonAdapterResponse.fromJson(error)
                    // Uses errorMessages when present, otherwise the raw body text.
                    error = body?.errorMessages ?: error
                     // This is the value of the try expression assigned to e.
                     Exception(error)

                } catch (e: Exception) {
                     // Raw error text fallback.
                     Exception(error)
                }
            } else {
                // Uses the HTTP reason phrase when there is no error body.
                Exception(response.raw().message)
            }
            // Wraps whichever exception was chosen above.
            Result.Error(e)
        }
    } catch (e: Exception){
        // Network and conversion exceptions thrown by call() end here as Result.Error.
        return Result.Error(e)
    }
}
