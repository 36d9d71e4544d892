package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.models.foodershub.addstory.AddStoryResponse
import com.midarex.foodak2020.models.foodershub.allfooders.AllFoodersResponse
import com.midarex.foodak2020.models.foodershub.reportstory.ReportStoryRequestBody
import com.midarex.foodak2020.models.foodershub.stories.ViewStoryResponse
import com.midarex.foodak2020.repository.network.FoodakService
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.core.KoinComponent

/**
 * Each call delegates to FoodakService through safeApiCall and passes the caller's onError along.
 * Results are nullable, so callers must handle a null response.
 */
class RepositoryImpl(
    private val service: FoodakService,
): Repository, KoinComponent {

    // Foodershub Stories
    override suspend fun addStory(
        body: Map<String, RequestBody>,
        image: MultipartBody.Part?,
        video: MultipartBody.Part?,
        onError: suspend (Exception) -> Unit
    ): AddStoryResponse? {
        // Headers are built inside the lambda, so each request reads them when it runs rather than
        // when this repository was created.
        return safeApiCall({
            // Image and video are both nullable and passed through unchanged, so the request may
            // carry either part, both or neither.
            service.addStory(
                getCallHeaders().toMap(),
                body,
                image,
                video
            )
        }, onError)
    }

    override suspend fun reportStory(
        body: ReportStoryRequestBody,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? {
        return safeApiCall({
            service.reportStory(
                getCallHeaders().toMap(),
                body
            )
        }, onError)
    }

    override suspend fun deleteStory(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? {
        return safeApiCall({
            service.deleteStory(
                getCallHeaders().toMap(),
                id
            )
        }, onError)
    }

    override suspend fun updateStoryViewCount(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? {
        return safeApiCall({ service.updateStoryViewCount(getCallHeaders().toMap(), id) }, onError)
    }

    override suspend fun likeStory(id: Long, onError: suspend (Exception) -> Unit): GeneralResponse? {
        return safeApiCall({ service.likeStory(getCallHeaders().toMap(), id) }, onError)
    }

    override suspend fun unlikeStory(id: Long, onError: suspend (Exception) -> Unit): GeneralResponse? {
        return safeApiCall({ service.unlikeStory(getCallHeaders().toMap(), id) }, onError)
    }

    override suspend fun viewStory(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): ViewStoryResponse? {
        return safeApiCall({ service.viewStory(getCallHeaders().toMap(), id) }, onError)
    }

    override suspend fun getAllFooders(
        page: Int,
        query: String,
        onError: suspend (Exception) -> Unit
    ): AllFoodersResponse? {
        return safeApiCall({
            // Unlike the story calls, the headers come last here to match this service method's
            // parameter order.
            service.getAllFooders(page, query, getCallHeaders().toMap())
        }, onError)
    }

}
