package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.address.ZoneRequestBody
import com.midarex.foodak2020.models.address.ZoneResponse
import com.midarex.foodak2020.models.brand.BranchItemResponse
import com.midarex.foodak2020.models.brand.SearchBrandResponse
import com.midarex.foodak2020.models.brand.SearchBrandsRequestBody
import com.midarex.foodak2020.models.landingpage.AnnouncementResponse
import com.midarex.foodak2020.models.landingpage.LandingPagesResponse
import com.midarex.foodak2020.repository.network.FoodakService
import org.koin.core.KoinComponent

// Each remote lookup fetches the call headers, then calls the service
// through the shared safe API wrapper.
class RepositoryImpl(
    override val service: FoodakService
) : Repository, KoinComponent {

    /*****************Zone stuff***********************/
    override suspend fun getZoneByLatLng(body: ZoneRequestBody): ZoneResponse {
        // Failures go to a handler that does nothing, so this lookup gives its caller no error
        // callback, unlike the others.
        return safeApiCall(
            call = { service.getZoneByLatLng(getCallHeaders().toMap(), body) },
            errorHandler = { }
        )
    }

    /**********************Item stuffs***************/
    override suspend fun searchRestaurants(
        body: SearchBrandsRequestBody,
        onError: suspend (e: Exception) -> Unit
    ): SearchBrandResponse {
        // Headers are read inside the lambda, so they are built when safeApiCall runs the call,
        // not when this method is entered.
        return safeApiCall(
            call = { service.searchRestaurants(getCallHeaders().toMap(), body) },
            errorHandler = onError
        )
    }

    override suspend fun searchItems(
        body: SearchBrandsRequestBody,
        onError: suspend (e: Exception) -> Unit
    ): SearchBrandResponse {
        // Same request and response types as searchRestaurants; only the service endpoint differs.
        return safeApiCall(
            call = { service.searchItems(getCallHeaders().toMap(), body) },
            errorHandler = onError
        )
    }

    override suspend fun getItemDetails(
        branchId: Long,
        itemId: Long,
        onError: suspend (e: Exception) -> Unit
    ): BranchItemResponse {
        // The service gets itemId first, then branchId, the reverse of this method's parameter
        // order.
        return safeApiCall(
            call = {service.getItemDetails(getCallHeaders().toMap(), itemId, branchId)},
            errorHandler = onError
        )
    }

    override suspend fun getLandingPages(onError: suspend (e: Exception) -> Unit): LandingPagesResponse {
        return safeApiCall(
            call = {service.getLandingPages(getCallHeaders().toMap())},
            errorHandler = onError
        )
    }

    override suspend fun getAnnouncement(onError: suspend (e: Exception) -> Unit): AnnouncementResponse {
        return safeApiCall(
            call = {service.getAnnouncement(getCallHeaders().toMap())},
            errorHandler = onError
        )
    }
}
