package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.favourites.GetBrandsResponse
import com.midarex.foodak2020.models.landingpage.LandingPageType
import com.midarex.foodak2020.models.landingpage.SectionData
import com.midarex.foodak2020.models.landingpage.SectionDataResponse
import com.midarex.foodak2020.models.landingpage.SubPageItemsResponse
import com.midarex.foodak2020.models.landingpage.VideoSpotlight
import com.midarex.foodak2020.models.order.CheckSupportButtonStatusResponse
import com.midarex.foodak2020.models.order.GetDeliveryFeeRequestBody
import com.midarex.foodak2020.models.order.GetDeliveryFeesResponse
import com.midarex.foodak2020.repository.network.FoodakService
import org.koin.core.KoinComponent

class RepositoryImpl constructor(private val service: FoodakService) : Repository,
    KoinComponent {
    override suspend fun getSectionList(
        type: LandingPageType,
        onError: suspend (exception: Exception) -> Unit
    ): SectionDataResponse<SectionData>? {
        return safeApiCall({
            // Headers are built inside the block, so each call reads them fresh when the request
            // runs.
            val headers = getCallHeaders().toMap()
            // This `when` is used as a value, so it must cover every LandingPageType; a new enum
            // entry will not compile until it is mapped to an endpoint.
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
                // STORY has no endpoint of its own and loads the same data as IMAGES_SPOTLIGHT, so
                // the two sections cannot diverge without a new mapping here.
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
                // NONE falls back to the "new on Foodak" feed rather than failing, so an untyped
                // section still renders something.
                LandingPageType.NONE -> service.getNewOnFoodak(
                    headers
                )
            }
            response
        }, onError)
    }

    override suspend fun getLandingPageBrands(
        queries: Map<String, String>,
        onError: suspend (exception: Exception) -> Unit
    ): GetBrandsResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getBrandsListing(
                queries,
                headers
            )
        }, onError)
    }

    override suspend fun getSubpageItems(
        sectionData: SectionData,
        queries: Map<String, String>,
        onError: suspend (exception: Exception) -> Unit
    ): SubPageItemsResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            // Only the section's id reaches the service; the rest of sectionData is ignored.
            service.getSubpageItems(
                sectionData.id,
                queries,
                headers
            )
        }, onError)
    }

    override suspend fun getVideosFiltered(
        filterType: Long,
        onError: suspend (exception: Exception) -> Unit
    ): SectionDataResponse<VideoSpotlight>? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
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
            // This service method takes headers before the body, unlike the query-based calls, so
            // keep that order when editing.
            service.getDeliveryFees(headers, body)
        }, onError)
    }

    override suspend fun getChatButtonStatus(onError: suspend (exception: Exception) -> Unit): CheckSupportButtonStatusResponse? {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getChatButtonStatus(headers)
        }, onError)
    }

}
