package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.foodershub.stories.StoriesResponse
import com.midarex.foodak2020.models.landingpage.SectionDataResponse
import com.midarex.foodak2020.models.landingpage.VideoSpotlight
import com.midarex.foodak2020.models.premium.PremiumAppetitesResponse
import com.midarex.foodak2020.models.premium.PremiumByCountryBrandsResponse
import com.midarex.foodak2020.models.premium.PremiumCashbackResponse
import com.midarex.foodak2020.models.premium.PremiumLandingPagesResponse
import com.midarex.foodak2020.repository.network.FoodakService
import org.koin.core.KoinComponent

/**
 * Each method wraps one FoodakService endpoint and converts arguments into the form that endpoint
 * expects.
 */
class RepositoryImpl(private val service: FoodakService) : Repository, KoinComponent {
    override suspend fun getStoriesOfFoodersIamFollowing(
        page: Int,
        onError: suspend (e: Exception) -> Unit,
    ): StoriesResponse {
        // getCallHeaders() is evaluated inside the lambda, so headers are read each time the
        // request block runs rather than once when the method is entered. Any exception handling
        // goes through safeApiCall with the caller's onError.
        return safeApiCall({
            service.getStoriesOfFoodersIamFollowing(
                headers = getCallHeaders().toMap(), page = page
            )
        }, onError = onError)
    }

    override suspend fun getStoriesOfNewFooders(
        page: Int,
        onError: suspend (e: Exception) -> Unit,
    ): StoriesResponse {
        return safeApiCall({
            service.getStoriesOfNewFooders(
                headers = getCallHeaders().toMap(), page = page
            )
        }, onError = onError)
    }

    override suspend fun getStoriesOfFoodersInMyZone(
        page: Int,
        onError: suspend (e: Exception) -> Unit,
    ): StoriesResponse {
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
        return safeApiCall({
            // The service expects isRetail as an integer flag: true is sent as 1 and false as 0.
            // The same encoding is used by the appetites, by-country and video spotlight calls.
            service.getPremiumLandingPages(
                headers = getCallHeaders().toMap(), isRetail = if (isRetail) 1 else 0
            )
        }, onError = onError)
    }

    override suspend fun getPremiumAppetite(
        isRetail: Boolean,
        onError: suspend (e: Exception) -> Unit,
    ): PremiumAppetitesResponse {
        return safeApiCall({
            service.getPremiumAppetites(
                headers = getCallHeaders().toMap(), isRetail = if (isRetail) 1 else 0
            )
        }, onError = onError)
    }

    override suspend fun getPremiumByCountry(
        isRetail: Boolean,
        onError: suspend (e: Exception) -> Unit,
    ): PremiumByCountryBrandsResponse {
        return safeApiCall({
            service.getPremiumByCountry(
                headers = getCallHeaders().toMap(), isRetail = if (isRetail) 1 else 0
            )
        }, onError = onError)
    }

    override suspend fun getPremiumCashback(
        isRetail: Boolean,
        isPremium: Boolean,
        onError: suspend (e: Exception) -> Unit,
    ): PremiumCashbackResponse {
        return safeApiCall({
            // Unlike the other premium endpoints, cashback takes its flags as the strings
            // "true"/"false" rather than 1/0. The isPremium argument is sent under the name
            // canGetCashback.
            service.getPremiumCashback(
                headers = getCallHeaders().toMap(),
                isRetail = if (isRetail) "true" else "false",
                canGetCashback = if (isPremium) "true" else "false"
            )
        }, onError = onError)
    }

    override suspend fun getPremiumVideoSpotlight(
        isRetail: Boolean,
        onError: suspend (e: Exception) -> Unit,
    ): SectionDataResponse<VideoSpotlight> {
        return safeApiCall({
            service.getPremiumVideoSpotlight(
                headers = getCallHeaders().toMap(), isRetail = if (isRetail) 1 else 0
            )
        }, onError = onError)
    }

}
