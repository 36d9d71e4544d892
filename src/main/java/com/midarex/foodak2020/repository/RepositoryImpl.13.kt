package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.models.favourites.GetBrandsResponse
import com.midarex.foodak2020.models.foodershub.stories.StoriesResponse
import com.midarex.foodak2020.models.landingpage.SubPageItemsResponse
import com.midarex.foodak2020.models.voucher.VoucherResponse
import com.midarex.foodak2020.models.wallet.WalletDetailsResponse
import com.midarex.foodak2020.models.wallet.WalletResponse
import com.midarex.foodak2020.repository.network.FoodakService
import org.koin.core.KoinComponent

/**
 * Repository implementation. The remote calls below fetch the call headers first
 * and then send a request through the shared safe-call wrapper: premium appetite,
 * stories, cart, wallet, vouchers and cashback brands.
 */
class RepositoryImpl(private val service: FoodakService) : Repository, KoinComponent {

    override suspend fun getPremiumAppetiteItems(
        queries: Map<String, String>,
        onError: suspend (Exception) -> Unit
    ): SubPageItemsResponse {
        return safeApiCall({
            // Headers are built inside the block on each call, so header building runs as part of
            // the wrapped call rather than before it.
            val headers = getCallHeaders().toMap()
            service.getPremiumAppetiteItems(queries, headers)
        }, onError = onError)
    }

    override suspend fun getStoriesLandingPage(
        queries: Map<String, String>,
        onError: suspend (Exception) -> Unit
    ): StoriesResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            // Headers come first here, but queries come first in the premium appetite call; check
            // the order against the service method, since both arguments are maps.
            service.getStoriesLandingPage(headers, queries)
        }, onError = onError)
    }

    /**
     * The cart id is passed through unchanged.
     */
    override suspend fun clearCart(
        cartId: Long,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.clearCart(headers, cartId)
        }, onError = onError)
    }

    /**
     * The page number is passed through as given, so paging rules belong to the service.
     */
    override suspend fun getWalletListing(page: Int, onError: suspend (Exception) -> Unit): WalletResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getWalletListing(page, headers)
        }, onError = onError)
    }

    override suspend fun getWalletDetails(onError: suspend (Exception) -> Unit): WalletDetailsResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getWalletDetails(headers)
        }, onError = onError)
    }

    override suspend fun getVoucherActiveListing(page: Int, onError: suspend (Exception) -> Unit): VoucherResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getVoucherActiveListing(page, headers)
        }, onError = onError)
    }

    /**
     * Same request shape as the active listing; only the service method differs.
     */
    override suspend fun getVoucherInActiveListing(page: Int, onError: suspend (Exception) -> Unit): VoucherResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getVoucherInActiveListing(page, headers)
        }, onError = onError)
    }

    override suspend fun getCashbackBrands(id: Long, onError: suspend (Exception) -> Unit): GetBrandsResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getCashbackBrands(headers, id)
        }, onError = onError)
    }

}
