/*
 * Declares the backend REST API as a Retrofit service interface; Retrofit.create builds the
 * implementation at runtime from these annotations, and each suspend function becomes one HTTP
 * call made when a coroutine invokes it. Every method takes a header map from the caller, so
 * whatever headers a request needs are supplied per call and nothing is fixed here. Results come
 * back wrapped in retrofit2.Response, so a non-2xx status does not throw: callers check
 * isSuccessful and read body() or errorBody(), while transport failures surface as exceptions from
 * the suspend call. Endpoints cover accounts and login, addresses and zones, landing-page
 * sections, brands and search, orders and cart, wallet and vouchers, and fooder stories.
 */
package com.midarex.foodak2020.repository.network

import com.midarex.foodak2020.models.address.AddEditAddressRequestBody
import com.midarex.foodak2020.models.address.AddEditAddressResponse
import com.midarex.foodak2020.models.address.GetAddressesResponse
import com.midarex.foodak2020.models.address.ZoneRequestBody
import com.midarex.foodak2020.models.address.ZoneResponse
import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.models.brand.BranchItemResponse
import com.midarex.foodak2020.models.brand.BrandResponse
import com.midarex.foodak2020.models.brand.NearestBranchesResponse
import com.midarex.foodak2020.models.brand.SearchBrandResponse
import com.midarex.foodak2020.models.brand.SearchBrandsRequestBody
import com.midarex.foodak2020.models.brand.SuggestedBrandResponse
import com.midarex.foodak2020.models.card.CardsResponse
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
import com.midarex.foodak2020.models.landingpage.AnnouncementResponse
import com.midarex.foodak2020.models.landingpage.AroundTheWorld
import com.midarex.foodak2020.models.landingpage.BrandCard
import com.midarex.foodak2020.models.landingpage.CashbackBrand
import com.midarex.foodak2020.models.landingpage.DealsForYou
import com.midarex.foodak2020.models.landingpage.FindYourAppetite
import com.midarex.foodak2020.models.landingpage.ImageSpotlight
import com.midarex.foodak2020.models.landingpage.LandingPageFilter
import com.midarex.foodak2020.models.landingpage.LandingPagesResponse
import com.midarex.foodak2020.models.landingpage.RestaurantBanner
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
import com.midarex.foodak2020.models.user.UserRequestBody
import com.midarex.foodak2020.models.user.UserResponse
import com.midarex.foodak2020.models.user.ValidateOtpRequestBody
import com.midarex.foodak2020.models.voucher.VoucherResponse
import com.midarex.foodak2020.models.wallet.WalletDetailsResponse
import com.midarex.foodak2020.models.wallet.WalletResponse

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Holds no state: Retrofit only generates proxies for interfaces, and each call reads the method's
 * annotations and parameters, so changing a path string or parameter annotation here changes the
 * request without touching any other code.
 */
interface FoodakService {

    /**
     * Sends no body, only the supplied headers, and decodes into UserResponse, the same type that
     * loginCustomer, socialLoginCustomer, resetPassword and validateOtp return.
     */
    @POST("api/v1/guests/setup")
    suspend fun setUpGuest(@HeaderMap headers: Map<String, String>): Response<UserResponse>

    /**
     * registerCustomer decodes into UpdateUserResponse, while registerFooderCustomer below posts
     * the same UserRequestBody type to a different path and decodes into UserResponse, so the two
     * differ in endpoint and response parsing.
     */
    @POST("api/v1/customers/register")
    suspend fun registerCustomer(
        @HeaderMap headers: Map<String, String>,
        @Body body: UserRequestBody
    ): Response<UpdateUserResponse>

    @POST("api/v1/customers/register-fooder")
    suspend fun registerFooderCustomer(
        @HeaderMap headers: Map<String, String>,
        @Body body: UserRequestBody
    ): Response<UserResponse>

    /**
     * A leading slash makes Retrofit resolve the path from the host root, dropping any path
     * segment in the base URL, whereas paths without it are appended to the base URL's path;
     * login, logout and the story view, like, unlike and view-count calls below also use the
     * leading slash.
     */
    @POST("/api/v1/auth/social-login")
    suspend fun socialLoginCustomer(
        @HeaderMap headers: Map<String, String>,
        @Body body: SocialLoginRequestBody
    ): Response<UserResponse>

    /**
     * Reuses UserRequestBody from registration, so the phone change carries whatever fields the
     * caller fills in that body.
     */
    @PUT("api/v1/customers/change-phone-number")
    suspend fun updateNumber(
        @HeaderMap headers: Map<String, String>,
        @Body body: UserRequestBody
    ): Response<UpdateUserResponse>

    @PUT("api/v1/customers/change-password")
    suspend fun changePassword(
        @HeaderMap headers: Map<String, String>,
        @Body body: ChangePasswordRequestBody
    ): Response<GeneralResponse>

    @FormUrlEncoded
    @POST("api/v1/customers/update")
    suspend fun updateUser(
        @HeaderMap headers: Map<String, String>,
        @FieldMap body: HashMap<String, String?>
    ): Response<UpdateUserResponse>

    @GET("api/v1/customers/details")
    suspend fun getCustomerDetails(@HeaderMap headers: Map<String, String>): Response<UpdateUserResponse>

    /**
     * Hits the same path as getFoodersProfileOwner but decodes the body into UpdateUserResponse
     * instead of FoodersProfileResponse, so choosing between the two only changes how the JSON is
     * parsed.
     */
    @GET("api/v1/fooders/details")
    suspend fun getFooderCustomerDetails(@HeaderMap headers: Map<String, String>): Response<UpdateUserResponse>

    @Multipart
    @POST("api/v1/customers/update-profile-picture")
    suspend fun updateProfilePicture(
        @HeaderMap headers: Map<String, String>,
        @Part image: MultipartBody.Part
    ): Response<UpdateUserResponse>

    @POST("/api/v1/auth/login")
    suspend fun loginCustomer(
        @HeaderMap headers: Map<String, String>,
        @Body body: LoginUserRequestBody
    ): Response<UserResponse>

    @GET("api/v1/customers/cards")
    suspend fun getCards(@HeaderMap headers: Map<String, String>): Response<CardsResponse>

    /**
     * Breakfast, lunch, dinner and dessert, plus the appetite, around-the-world and deals item
     * calls below, all decode into SubPageItemsResponse and take their filters as a query map.
     * Each entry is appended as key=value, so a new filter needs no change here.
     */
    @GET("api/v1/landing-pages/breakfast/")
    suspend fun getBreakfastItems(
        @QueryMap queries: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Response<SubPageItemsResponse>

    @GET("api/v1/landing-pages/lunch/")
    suspend fun getLunchItems(
        @QueryMap queries: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Response<SubPageItemsResponse>

    @GET("api/v1/landing-pages/dinner/")
    suspend fun getDinnerItems(
        @QueryMap queries: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Response<SubPageItemsResponse>

    @GET("api/v1/landing-pages/dessert/")
    suspend fun getDessertItems(
        @QueryMap queries: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Response<SubPageItemsResponse>

    @GET("api/v1/landing-pages/find-your-appetite-items/")
    suspend fun getFindYourAppetiteItems(
        @QueryMap queries: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Response<SubPageItemsResponse>

    @GET("api/v1/landing-pages/around-the-world-items/")
    suspend fun getAroundTheWorldItems(
        @QueryMap queries: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Response<SubPageItemsResponse>

    @GET("api/v1/landing-pages/deals-for-you-items/")
    suspend fun getDealsForYouItems(
        @QueryMap queries: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Response<SubPageItemsResponse>

    @GET("api/v1/landing-pages/deals/")
    suspend fun getDealItems(
        @QueryMap queries: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Response<SubPageItemsResponse>

    /**
     * Decodes into GetBrandsResponse, the same type getCashbackBrands and getFavourites return.
     */
    @GET("api/v1/landing-pages/restaurants-listing")
    suspend fun getBrandsListing(
        @QueryMap queries: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Response<GetBrandsResponse>

    /**
     * Retrofit reads the full generic return type from the method signature, so the converter
     * decodes the section items as LandingPageFilter; the section calls below differ only in path
     * and in this type argument.
     */
    @GET("api/v1/landing-pages/filters")
    suspend fun getFilters(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<LandingPageFilter>>

    @GET("api/v1/landing-pages/")
    suspend fun getLandingPages(
        @HeaderMap headers: Map<String, String>
    ): Response<LandingPagesResponse>

    @GET("api/v1/cuisines/english")
    suspend fun getCuisines(
        @HeaderMap headers: Map<String, String>
    ): Response<CuisineResponse>

    /**
     * A GET with no body and no path id, so whatever the server needs to end the session travels
     * in the supplied headers.
     */
    @GET("/api/v1/customers/logout/")
    suspend fun logout(@HeaderMap headers: Map<String, String>): Response<GeneralResponse>

    @POST("api/v1/auth/forgot-password")
    suspend fun forgotPassword(
        @HeaderMap headers: Map<String, String>,
        @Body body: ForgotPasswordRequestBody
    ): Response<GeneralResponse>

    /**
     * Reset password and OTP validation decode into UserResponse like login, while forgot-password
     * and resend-OTP decode only into GeneralResponse.
     */
    @POST("api/v1/auth/reset-password")
    suspend fun resetPassword(
        @HeaderMap headers: Map<String, String>,
        @Body body: ResetPasswordRequestBody
    ): Response<UserResponse>

    @POST("api/v1/customers/validate-otp")
    suspend fun validateOtp(
        @HeaderMap headers: Map<String, String>,
        @Body body: ValidateOtpRequestBody
    ): Response<UserResponse>

    @POST("api/v1/customers/resend-otp")
    suspend fun resendOtp(
        @HeaderMap headers: Map<String, String>,
        @Body body: ResendFooderUserOtpRequestBody
    ): Response<GeneralResponse>

    @GET("api/v1/addresses/")
    suspend fun getAddresses(
        @HeaderMap headers: Map<String, String>
    ): Response<GetAddressesResponse>

    /**
     * Add and edit post the same AddEditAddressRequestBody and both decode into
     * AddEditAddressResponse, which delete also reuses.
     */
    @POST("api/v1/addresses/")
    suspend fun addAddress(
        @HeaderMap headers: Map<String, String>,
        @Body body: AddEditAddressRequestBody
    ): Response<AddEditAddressResponse>

    @PUT("api/v1/addresses/edit/{id}")
    suspend fun editAddress(
        @HeaderMap headers: Map<String, String>,
        @Body body: AddEditAddressRequestBody,
        @Path("id") id: Long
    ): Response<AddEditAddressResponse>

    @DELETE("api/v1/addresses/delete/{id}")
    suspend fun deleteAddress(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: Long
    ): Response<AddEditAddressResponse>

    /**
     * A POST that sends the lookup input in ZoneRequestBody as the request body rather than in the
     * query string.
     */
    @POST("api/v1/addresses/get-zone-by-lat-lng/")
    suspend fun getZoneByLatLng(
        @HeaderMap headers: Map<String, String>,
        @Body body: ZoneRequestBody
    ): Response<ZoneResponse>

    @GET("api/v1/get-announcement")
    suspend fun getAnnouncement(
        @HeaderMap headers: Map<String, String>
    ): Response<AnnouncementResponse>

    @GET("api/v1/landing-pages/restaurant-banners")
    suspend fun getRestaurantBanners(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<RestaurantBanner>>

    @GET("api/v1/landing-pages/around-the-world")
    suspend fun getAroundTheWorld(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<AroundTheWorld>>

    @GET("api/v1/landing-pages/find-your-appetite")
    suspend fun getFindYourAppetite(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<FindYourAppetite>>

    @GET("api/v1/landing-pages/deals-for-you")
    suspend fun getDealsForYou(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<DealsForYou>>

    @GET("api/v1/landing-pages/foodak-exclusive-brands")
    suspend fun getExclusiveBrands(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<BrandCard>>

    @GET("api/v1/landing-pages/top-brands")
    suspend fun getTopBrands(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<BrandCard>>

    @GET("api/v1/landing-pages/new-on-foodak")
    suspend fun getNewOnFoodak(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<BrandCard>>

    @GET("api/v1/cashbacks/by-nearest-brands")
    suspend fun getCashback(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<CashbackBrand>>

    @GET("api/v1/landing-pages/images-spotlight")
    suspend fun getImagesSpotlight(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<ImageSpotlight>>

    @GET("api/v1/landing-pages/videos-spotlight")
    suspend fun getVideosSpotlight(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<VideoSpotlight>>

    /**
     * Same section as getVideosSpotlight, but with a trailing slash and a filter query, so filter
     * 3 yields api/v1/landing-pages/videos-spotlight/?filter=3.
     */
    @GET("api/v1/landing-pages/videos-spotlight/")
    suspend fun getVideosSpotlightFilter(
        @Query("filter") filter: Long,
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<VideoSpotlight>>

    @GET("api/v1/landing-pages/premium-brands")
    suspend fun getPremiumBrands(
        @HeaderMap headers: Map<String, String>
    ): Response<SectionDataResponse<BrandCard>>

    /**
     * The cashback id fills {id}, and the result decodes as a brand listing rather than as a
     * section.
     */
    @GET("api/v1/cashbacks/{id}/brands")
    suspend fun getCashbackBrands(
        @HeaderMap headers: Map<String, String>, @Path("id") brandId: Long
    ): Response<GetBrandsResponse>

    @GET("api/v1/vouchers/listing?active=true")
    suspend fun getVoucherActiveListing(
        @Query("page") page: Int,
        @HeaderMap headers: Map<String, String>
    ): Response<VoucherResponse>

    @GET("api/v1/vouchers/listing?active=false")
    suspend fun getVoucherInActiveListing(
        @Query("page") page: Int,
        @HeaderMap headers: Map<String, String>
    ): Response<VoucherResponse>

    /**
     * Both placeholders are filled by name, not position: itemId 5 and branchId 9 give
     * api/v1/items/details/5/9.
     */
    @GET("api/v1/items/details/{itemId}/{branchId}")
    suspend fun getItemDetails(
        @HeaderMap headers: Map<String, String>,
        @Path("itemId") itemId: Long,
        @Path("branchId") branchId: Long
    ): Response<BranchItemResponse>

    /**
     * The Int parameter named page is sent as the retail query parameter, so 1 yields ?retail=1;
     * getPremiumAppetites, getPremiumByCountry and getPremiumVideoSpotlight do the same.
     */
    @GET("api/v1/landing-pages-premium/")
    suspend fun getPremiumLandingPages(
        @HeaderMap headers: Map<String, String>,
        @Query("retail") page: Int
    ): Response<PremiumLandingPagesResponse>

    @GET("api/v1/landing-pages-premium/premium-appetite/")
    suspend fun getPremiumAppetites(
        @HeaderMap headers: Map<String, String>,
        @Query("retail") page: Int
    ): Response<PremiumAppetitesResponse>

    @GET("api/v1/landing-pages-premium/premium-appetite-items/")
    suspend fun getPremiumAppetiteItems(
        @QueryMap queries: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Response<SubPageItemsResponse>

    @GET("api/v1/landing-pages-premium/premium-by-country/")
    suspend fun getPremiumByCountry(
        @HeaderMap headers: Map<String, String>,
        @Query("retail") page: Int
    ): Response<PremiumByCountryBrandsResponse>

    @GET("api/v1/landing-pages-premium/premium-videos-spotlight/")
    suspend fun getPremiumVideoSpotlight(
        @HeaderMap headers: Map<String, String>,
        @Query("retail") page: Int
    ): Response<SectionDataResponse<VideoSpotlight>>

    /**
     * Shares the path of getCashback but adds two String flags, sent as isRetail and isPremium in
     * parameter order, and decodes into PremiumCashbackResponse instead of a section response.
     */
    @GET("api/v1/cashbacks/by-nearest-brands?")
    suspend fun getPremiumCashback(
        @HeaderMap headers: Map<String, String>,
        @Query("isRetail") page: String,
        @Query("isPremium") premium: String
    ): Response<PremiumCashbackResponse>

    @GET("api/v1/promo-code/{id}")
    suspend fun getPromoCode(
        @HeaderMap headers: Map<String, String>,
        @Path("id") brandId: Long
    ): Response<PromoCodeResponse>

    @POST("api/v1/promo-code/validate")
    suspend fun validatePromoCode(
        @HeaderMap headers: Map<String, String>,
        @Body body: ValidatePromoCodeRequestBody
    ): Response<ValidatePromoCodeResponse>

    /**
     * Item search and restaurant search send the same SearchBrandsRequestBody and decode into the
     * same SearchBrandResponse; only the path decides what the server searches.
     */
    @POST("api/v1/algolia/search-items")
    suspend fun searchItems(
        @HeaderMap headers: Map<String, String>,
        @Body body: SearchBrandsRequestBody
    ): Response<SearchBrandResponse>

    @POST("api/v1/algolia/search-restaurants")
    suspend fun searchRestaurants(
        @HeaderMap headers: Map<String, String>,
        @Body body: SearchBrandsRequestBody
    ): Response<SearchBrandResponse>

    /**
     * The favourite flag is fixed in the path and the page is appended after it, so page 1 yields
     * api/v1/brands/?favorite=true&page=1.
     */
    @GET("api/v1/brands/?favorite=true")
    suspend fun getFavourites(
        @Query("page") page: Int,
        @HeaderMap headers: Map<String, String>
    ): Response<GetBrandsResponse>

    @POST("api/v1/favorites/")
    suspend fun addFavourite(
        @HeaderMap headers: Map<String, String>,
        @Body body: FavouriteBrandRequestBody
    ): Response<GeneralResponse>

    @HTTP(method = "DELETE", path = "api/v1/favorites/delete/{id}", hasBody = true)
    suspend fun deleteFavourite(
        @HeaderMap headers: Map<String, String>,
        @Body body: FavouriteBrandRequestBody,
        @Path("id") brandId: Long
    ): Response<GeneralResponse>

    @GET("api/v1/brands/get-nearest-branches/{id}")
    suspend fun getNearestBranches(
        @HeaderMap headers: Map<String, String>,
        @Path("id") addressId: Long
    ): Response<NearestBranchesResponse>

    /**
     * The parameter named addressId fills the {id} segment; its value is placed in the URL exactly
     * as passed.
     */
    @GET("api/v1/brands/find-with-suggested-items-by-id/{id}")
    suspend fun findWithSuggestedItemsById(
        @HeaderMap headers: Map<String, String>,
        @Path("id") addressId: Long
    ): Response<SuggestedBrandResponse>

    /**
     * A POST whose CheckNewLocationRequestBody carries the lookup input, decoded into
     * CheckNewLocationResponse.
     */
    @POST("api/v1/brands/find-with-branch-type-by-id")
    suspend fun findWithBranchTypeById(
        @HeaderMap headers: Map<String, String>,
        @Body body: CheckNewLocationRequestBody
    ): Response<CheckNewLocationResponse>

    @GET("api/v1/brands/find-nearest-by-id/{id}")
    suspend fun findBrandNearestById(
        @HeaderMap headers: Map<String, String>,
        @Path("id") brandId: Long
    ): Response<BrandResponse>

    /**
     * Same path as findBrandNearestById plus a branch_id query, so brandId 7 and branchId 12 yield
     * api/v1/brands/find-nearest-by-id/7?branch_id=12.
     */
    @GET("api/v1/brands/find-nearest-by-id/{id}")
    suspend fun findBrandNearestByIdWithBranch(
        @HeaderMap headers: Map<String, String>,
        @Path("id") brandId: Long,
        @Query("branch_id") branchId: Long
    ): Response<BrandResponse>

    /**
     * The fee comes from the server response for the posted GetDeliveryFeeRequestBody; nothing is
     * computed here.
     */
    @POST("api/v1/orders/get-foodak-delivery-fee")
    suspend fun getDeliveryFees(
        @HeaderMap headers: Map<String, String>,
        @Body body: GetDeliveryFeeRequestBody
    ): Response<GetDeliveryFeesResponse>

    /**
     * Posts the CartOrder model itself as the JSON body, so any serialized field added to
     * CartOrder is sent with the order; decodes into OrderResponse, the same type getOrderDetails
     * returns.
     */
    @POST("api/v1/orders/")
    suspend fun addOrder(
        @HeaderMap headers: Map<String, String>,
        @Body body: CartOrder
    ): Response<OrderResponse>

    /**
     * A DELETE with no body; the Long named storyId fills the {id} segment.
     */
    @DELETE("api/v1/orders/clear-cart/{id}")
    suspend fun clearCart(
        @HeaderMap headers: Map<String, String>,
        @Path("id") storyId: Long
    ): Response<GeneralResponse>

    /**
     * Both query values are appended in parameter order, so page 1 and size 10 yield
     * api/v1/orders/listing/?page=1&size=10.
     */
    @GET("api/v1/orders/listing/")
    suspend fun getOrders(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @HeaderMap headers: Map<String, String>
    ): Response<OrdersResponse>

    @GET("api/v1/orders/details/{id}")
    suspend fun getOrderDetails(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: Long
    ): Response<OrderResponse>

    /**
     * Tracking and status both decode into OrderTrackingResponse and differ only in path.
     */
    @GET("api/v1/orders/track/{id}")
    suspend fun getOrderTrack(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: Long
    ): Response<OrderTrackingResponse>

    @GET("api/v1/orders/status/{id}")
    suspend fun getOrderStatus(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: Long
    ): Response<OrderTrackingResponse>

    /**
     * Decodes into ReorderResponse, the same type reorderStoryItems returns for story-based
     * reorders.
     */
    @GET("api/v1/orders/reorder-items/{id}")
    suspend fun getReorder(
        @HeaderMap headers: Map<String, String>,
        @Path("id") orderId: Long
    ): Response<ReorderResponse>

    @GET("api/v1/customer-wallets/my-wallet")
    suspend fun getWalletDetails(
        @HeaderMap headers: Map<String, String>
    ): Response<WalletDetailsResponse>

    /**
     * Wallet transactions are paged by the page query, while getWalletDetails takes no paging.
     */
    @GET("api/v1/customer-wallets/transactions")
    suspend fun getWalletListing(
        @Query("page") page: Int,
        @HeaderMap headers: Map<String, String>
    ): Response<WalletResponse>

    @GET("api/v1/customers/notifications/")
    suspend fun getNotifications(
        @Query("page") page: Int,
        @HeaderMap headers: Map<String, String>
    ): Response<NotificationsResponse>

    /**
     * A DELETE with no body; the card id is carried only in the {id} segment.
     */
    @DELETE("api/v1/customers/delete-card/{id}")
    suspend fun deleteCard(
        @HeaderMap headers: Map<String, String>,
        @Path("id") cardId: Long
    ): Response<GeneralResponse>

    @GET("api/v1/orders/check-support-button-status")
    suspend fun getChatButtonStatus(
        @HeaderMap headers: Map<String, String>
    ) : Response<CheckSupportButtonStatusResponse>

    /**
     * The pages listing decodes into GeneralResponse rather than a dedicated type.
     */
    @GET("api/v1/pages/")
    suspend fun getSettingsPages(
        @HeaderMap headers: Map<String, String>
    ) : Response<GeneralResponse>

    @POST("api/v1/feedback/")
    suspend fun sendFeedback(
        @HeaderMap headers: Map<String, String>,
        @Body body: ContactUsRequestBody
    ) : Response<GeneralResponse>

    /**
     * Posts TokenRequestBody and decodes into GeneralResponse; the call carries no path or query
     * values.
     */
    @POST("api/v1/devices/update-token")
    suspend fun updateDeviceToken(
        @HeaderMap headers: Map<String, String>,
        @Body body: TokenRequestBody
    ) : Response<GeneralResponse>

    /**
     * The query argument is a non-null String sent as the query parameter. getFollowers and
     * getFollowings hit the same list path with a fixed flag, so page 1 and query ab yield
     * api/v1/fooders/list/?followers=true&page=1&query=ab.
     */
    @GET("api/v1/fooders/list")
    suspend fun getAllFooders(
        @Query("page") page: Int,
        @Query("query") query: String,
        @HeaderMap headers: Map<String, String>
    ): Response<AllFoodersResponse>


    @GET("api/v1/fooders/list/?followers=true")
    suspend fun getFollowers(
        @Query("page") page: Int,
        @Query("query") query: String,
        @HeaderMap headers: Map<String, String>
    ): Response<AllFoodersResponse>

    @GET("api/v1/fooders/list/?followings=true")
    suspend fun getFollowings(
        @Query("page") page: Int,
        @Query("query") query: String,
        @HeaderMap headers: Map<String, String>
    ): Response<AllFoodersResponse>

    /**
     * Follow and unfollow are GET requests that carry the fooder id only in the path and decode
     * into FollowFooderResponse.
     */
    @GET("api/v1/fooders/follow/{id}")
    suspend fun follow(
        @HeaderMap headers: Map<String, String>,
        @Path("id") fooderId: Long
    ): Response<FollowFooderResponse>

    /**
     * The parameter named storyId fills the {id} segment of the unfollow path.
     */
    @GET("api/v1/fooders/un-follow/{id}")
    suspend fun unFollow(
        @HeaderMap headers: Map<String, String>, @Path("id") storyId: Long
    ): Response<FollowFooderResponse>

    @POST("api/v1/story/add-story")
    @Multipart
    suspend fun addStory(
        @HeaderMap headers: Map<String, String>, @PartMap body : Map<String, @JvmSuppressWildcards RequestBody>,
        @Part image : MultipartBody.Part?, @Part video : MultipartBody.Part?
    ): Response<AddStoryResponse>

    /**
     * This and the next three story feeds are paged by the page query and all decode into
     * StoriesResponse, differing only in path.
     */
    @GET("api/v1/fooders/stories")
    suspend fun getStoriesOfFooders(
        @HeaderMap headers: Map<String, String>,
        @Query("page") page: Int
    ): Response<StoriesResponse>

    @GET("api/v1/fooders/new-fooders")
    suspend fun getStoriesOfNewFooders(
        @HeaderMap headers: Map<String, String>,
        @Query("page") page: Int
    ): Response<StoriesResponse>

    @GET("api/v1/fooders/in-my-zone")
    suspend fun getStoriesOfFoodersInMyZone(
        @HeaderMap headers: Map<String, String>,
        @Query("page") page: Int
    ): Response<StoriesResponse>

    @GET("api/v1/fooders/i-am-following")
    suspend fun getStoriesOfFoodersIamFollowing(
        @HeaderMap headers: Map<String, String>,
        @Query("page") page: Int
    ): Response<StoriesResponse>

    /**
     * The parameter named orderId fills the {id} segment of the story-items path, which starts
     * with a slash and so resolves from the host root.
     */
    @GET("/api/v1/story/view-story-items/{id}")
    suspend fun getStoryItems(
        @HeaderMap headers: Map<String, String>,
        @Path("id") orderId: Long
    ): Response<StoryItemsResponse>

    /**
     * The owner call takes no id, so which profile is returned depends only on the supplied
     * headers; getFoodersProfileViewer passes the fooder id in the path instead.
     */
    @GET("api/v1/fooders/details")
    suspend fun getFoodersProfileOwner(
        @HeaderMap headers: Map<String, String>
    ): Response<FoodersProfileResponse>

    @GET("api/v1/fooders/details/{id}")
    suspend fun getFoodersProfileViewer(
        @HeaderMap headers: Map<String, String>,
        @Path("id") fooderId: Long
    ): Response<FoodersProfileResponse>

    /**
     * Posts ReorderStoryRequestBody and decodes into ReorderResponse, the type getReorder also
     * returns.
     */
    @POST("api/v1/orders/reorder-story-items")
    suspend fun reorderStoryItems(
        @HeaderMap headers: Map<String, String>,
        @Body body: ReorderStoryRequestBody
    ): Response<ReorderResponse>

    /**
     * Takes no page parameter, so the whole list comes back in one response.
     */
    @GET("api/v1/fooders/my-stories")
    suspend fun getMyStories(
        @HeaderMap headers: Map<String, String>
    ): Response<MyStoriesResponse>

    /**
     * Like and unlike are POST requests with no body; the story id in the path is the only input
     * besides the headers.
     */
    @POST("/api/v1/story/like-story/{id}")
    suspend fun likeStory(
        @HeaderMap headers: Map<String, String>,
        @Path("id") storyId: Long): Response<GeneralResponse>

    @POST("/api/v1/story/unlike-story/{id}")
    suspend fun unlikeStory(
        @HeaderMap headers: Map<String, String>,
        @Path("id") storyId: Long): Response<GeneralResponse>

    /**
     * The story being reported travels inside ReportStoryRequestBody, not in the path.
     */
    @POST("api/v1/story/report-story")
    suspend fun reportStory(
        @HeaderMap headers: Map<String, String>,
        @Body body: ReportStoryRequestBody
    ): Response<GeneralResponse>

    /**
     * A DELETE with no body; the story id is carried only in the {id} segment.
     */
    @DELETE ("api/v1/story/delete-story/{id}")
    suspend fun deleteStory(
        @HeaderMap headers: Map<String, String>,
        @Path("id") storyId: Long
    ) : Response<GeneralResponse>

    @GET("/api/v1/story/view-story/{id}")
    suspend fun viewStory(
        @HeaderMap headers: Map<String, String>,
        @Path("id") storyId: Long
    ): Response<ViewStoryResponse>

    /**
     * A GET that decodes into GeneralResponse, separate from viewStory, so the story view and the
     * view count are two distinct requests.
     */
    @GET("/api/v1/story/update-story-view-count/{id}")
    suspend fun updateStoryViewCount(
        @HeaderMap headers: Map<String, String>,
        @Path("id") storyId: Long
    ): Response<GeneralResponse>

    /**
     * Takes its filters as a query map like the item listings above, but decodes into
     * StoriesResponse.
     */
    @GET("api/v1/landing-pages/stories-listing/")
    suspend fun getStoriesLandingPage(
        @HeaderMap headers: Map<String, String>,
        @QueryMap queries: Map<String, String>
    ): Response<StoriesResponse>
}
