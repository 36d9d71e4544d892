package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.models.card.CardsResponse
import com.midarex.foodak2020.models.foodershub.stories.ReorderStoryRequestBody
import com.midarex.foodak2020.models.foodershub.stories.StoryItemsResponse
import com.midarex.foodak2020.models.order.ReorderResponse
import com.midarex.foodak2020.models.promocode.PromoCodeResponse
import com.midarex.foodak2020.models.promocode.ValidatePromoCodeRequestBody
import com.midarex.foodak2020.models.promocode.ValidatePromoCodeResponse
import com.midarex.foodak2020.models.token.TokenRequestBody
import com.midarex.foodak2020.repository.network.FoodakService
import org.koin.core.KoinComponent

/**
 * Every method wraps one FoodakService request in safeApiCall and hands the caller's onError
 * handler along with the block that makes the request.
 */
class RepositoryImpl(private val service: FoodakService, private val dao: CommonDao) : Repository,
    KoinComponent {

    override suspend fun getReorder(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): ReorderResponse {
        return safeApiCall(
            {
                // Headers are built inside the block on every call, so each request uses whatever
                // getCallHeaders returns at that moment rather than values captured earlier.
                val headers = getCallHeaders().toMap()
                service.getReorder(
                    headers = headers,
                    id = id
                )
            }, onError
        )
    }

    override suspend fun reorderStoryItems(
        body: ReorderStoryRequestBody,
        onError: suspend (Exception) -> Unit
    ): ReorderResponse {
        return safeApiCall(
            {
                val headers = getCallHeaders().toMap()
                // The body goes to the service as given. Nothing here checks or reorders its
                // items.
                service.reorderStoryItems(
                    headers = headers,
                    requestBody = body
                )
            }, onError
        )
    }

    override suspend fun getStoryItems(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): StoryItemsResponse {
        return safeApiCall(
            {
                val headers = getCallHeaders().toMap()
                service.getStoryItems(
                    headers = headers,
                    id = id
                )
            }, onError
        )
    }

    /* card */
    override suspend fun getCards(onError: suspend (Exception) -> Unit): CardsResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getCards(headers)
        }, onError)
    }

    override suspend fun deleteCard(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.deleteCard(headers = headers, cardId = id)
        }, onError)
    }

    /* promo code */
    override suspend fun getPromoCode(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): PromoCodeResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.getPromoCode(headers, id)
        }, onError)
    }

    override suspend fun validatePromoCode(
        body: ValidatePromoCodeRequestBody,
        onError: suspend (Exception) -> Unit
    ): ValidatePromoCodeResponse {
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            // The request body is forwarded unchanged.
            service.validatePromoCode(headers, body)
        }, onError)
    }

    /* device token */
    override suspend fun updateDeviceToken(body: TokenRequestBody): GeneralResponse {
        // This method takes no onError from its caller. The empty lambda means anything
        // safeApiCall passes to its error handler is ignored here.
        return safeApiCall({
            val headers = getCallHeaders().toMap()
            service.updateDeviceToken(headers, body)
        }, { })
    }
}
