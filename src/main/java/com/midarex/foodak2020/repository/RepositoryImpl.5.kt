package com.midarex.foodak2020.repository

import androidx.lifecycle.LiveData
import com.midarex.foodak2020.models.address.AddEditAddressRequestBody
import com.midarex.foodak2020.models.address.AddEditAddressResponse
import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.models.brand.BrandResponse
import com.midarex.foodak2020.models.brand.NearestBranchesResponse
import com.midarex.foodak2020.models.brand.SuggestedBrandResponse
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.contact.ContactUsRequestBody
import com.midarex.foodak2020.models.favourites.FavouriteBrandRequestBody
import com.midarex.foodak2020.models.favourites.GetBrandsResponse
import com.midarex.foodak2020.repository.local.AppDatabase
import com.midarex.foodak2020.repository.network.FoodakService
import org.koin.core.KoinComponent

/**
 * Network calls go through safeApiCall with the caller's onError, while cart calls go straight to
 * the local database and take no error callback.
 */
class RepositoryImpl internal constructor(
    internal val service: FoodakService,
    private val database: AppDatabase
): Repository, KoinComponent {

    // Address
    override suspend fun editAddress(
        body: AddEditAddressRequestBody,
        id: Long,
        onError: suspend (exception: Exception) -> Unit
    ): AddEditAddressResponse = safeApiCall({
        // Headers are built inside the call block, so each request reads them when it runs rather
        // than once for the repository.
        val headers = getCallHeaders().toMap()
        service.editAddress(headers, body, id)
    }, onError)

    override suspend fun deleteAddress(
        id: Long,
        onError: suspend (exception: Exception) -> Unit
    ): AddEditAddressResponse = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.deleteAddress(headers, id)
    }, onError)


    // Brand
    override suspend fun findNearestById(
        id: Long,
        branchId: Long?,
        onError: suspend (exception: Exception) -> Unit
    ): BrandResponse = safeApiCall({
        val headers = getCallHeaders().toMap()
        // The branch is only sent when one is selected
        if (branchId == null) service.findNearestById(headers, id)
        else service.findNearestById(headers, id, branchId)
    }, onError)


    override suspend fun findWithSuggestedItemsById(
        id: Long,
        onError: suspend (exception: Exception) -> Unit
    ): SuggestedBrandResponse = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.findWithSuggestedItemsById(headers, id)
    }, onError)

    override suspend fun getNearestBranches(
        id: Long,
        onError: suspend (exception: Exception) -> Unit
    ): NearestBranchesResponse = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.getNearestBranches(headers, id)
    }, onError)

    override suspend fun getFavourites(
        page: Int,
        onError: suspend (exception: Exception) -> Unit
    ): GetBrandsResponse = safeApiCall({
        val headers = getCallHeaders().toMap()
        // This endpoint takes the page before the headers, unlike the other calls.
        service.getFavourites(page, headers)
    }, onError)

    override suspend fun addFavourite(
        body: FavouriteBrandRequestBody,
        favourite: Boolean,
        onError: suspend (exception: Exception) -> Unit
    ): GeneralResponse = safeApiCall({
        val headers = getCallHeaders().toMap()
        // The flag picks the endpoint: true adds and false removes, both with the same body, so
        // one method covers toggling.
        if (favourite) service.addFavourite(headers, body)
        else service.removeFavourite(headers, body)
    }, onError)



    //Cart
    override fun getCartLiveData(): LiveData<Cart> = database.cartDao().getLiveData()
    /**
     * The result is nullable, so callers must handle the case where no cart is stored.
     */
    override suspend fun getCurrentCart(): Cart? = database.cartDao().get()
    override suspend fun saveCart(cart: Cart) { database.cartDao().insert(cart) }
    /**
     * This clears every stored cart, not only the current one.
     */
    override suspend fun deleteCart() {  database.cartDao().deleteAll()  }


    // Settings
    override suspend fun sendFeedback(
        body: ContactUsRequestBody,
        onError: suspend (exception: Exception) -> Unit
    ): GeneralResponse = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.sendFeedback(headers, body)
    }, onError)

    override suspend fun getSettingsPages(
        onError: suspend (exception: Exception) -> Unit
    ): GeneralResponse = safeApiCall({
        val headers = getCallHeaders().toMap()
        service.getSettingsPages(headers)
    }, onError)
}
