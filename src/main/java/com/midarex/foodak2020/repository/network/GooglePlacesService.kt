package com.midarex.foodak2020.repository.network

import com.midarex.foodak2020.models.googleplaces.GooglePlacesResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The places service, on its own Retrofit instance (base URL: string google_places_base_url).
 */
interface GooglePlacesService {

    /**
     * Places near location ("lat,lng"), ordered as rankBy says (e.g. "distance").
     */
    @GET("nearbysearch/json")
    suspend fun getNearbyPlaces(
        @Query("key") apiKey: String,
        @Query("location") location: String,
        @Query("rankby") rankBy: String
    ): Response<GooglePlacesResponse>
}
