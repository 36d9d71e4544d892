/*
 * Sets a brand's favourite state on the server: false deletes and true adds, each call built with
 * fresh call headers.
 */
package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.models.favourites.FavouriteBrandRequestBody
import retrofit2.Response

suspend fun RepositoryImpl.addFavouriteRequest(favourite: Boolean, body: FavouriteBrandRequestBody): Response<GeneralResponse> = if (!favourite) {
    // Removal also passes brandId apart from the body.
    service.deleteFavourite(getCallHeaders().toMap(), body, body.brandId)
} else {
    service.addFavourite(getCallHeaders().toMap(), body)
}
