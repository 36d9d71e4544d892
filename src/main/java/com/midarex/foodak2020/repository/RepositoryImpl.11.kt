package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.foodershub.allfooders.AllFoodersResponse
import com.midarex.foodak2020.models.foodershub.follow.FollowFooderResponse
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfileResponse
import com.midarex.foodak2020.models.foodershub.mystories.MyStoriesResponse
import com.midarex.foodak2020.models.foodershub.stories.StoriesResponse
import com.midarex.foodak2020.repository.network.FoodakService
import org.koin.core.KoinComponent

/**
 * Every method passes its request to safeApiCall with the caller's onError, so each caller decides
 * how failures are handled.
 */
class RepositoryImpl(
    private val service: FoodakService
) : Repository, KoinComponent {

    /**
     * getCallHeaders() is called inside the block, so headers are rebuilt each time the block runs
     * rather than fixed when the repository is created.
     */
    override suspend fun getFoodersProfileOwner(onError: suspend (Exception) -> Unit): FoodersProfileResponse {
        return safeApiCall(
            block = {
                service.getFoodersProfileOwner(
                getCallHeaders().toMap()
            )
            }, onError = onError
        )
    }

    /**
     * id selects whose profile is viewed; the owner variant takes no id.
     */
    override suspend fun getFoodersProfileViewer(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): FoodersProfileResponse {
        return safeApiCall(
            block = {
                service.getFoodersProfileViewer(
                    getCallHeaders().toMap(),
                    id
                )
            }, onError = onError
        )
    }

    override suspend fun getMyStories(onError: suspend (Exception) -> Unit): MyStoriesResponse {
        return safeApiCall(
            block = {
                service.getMyStories(
                getCallHeaders().toMap()
            )
            }, onError = onError
        )
    }

    override suspend fun getFollowings(
        page: Int,
        query: String,
        onError: suspend (Exception) -> Unit
    ): AllFoodersResponse {
        return safeApiCall(
            block = {
                service.getFollowings(
                    page = page,
                    searchQuery = query,
                    headers = getCallHeaders().toMap()
                )
            }, onError = onError
        )
    }

    override suspend fun getFollowers(
        page: Int,
        query: String,
        onError: suspend (Exception) -> Unit
    ): AllFoodersResponse {
        // The service calls the search parameter "search" here but "searchQuery" for followings.
        // Named arguments keep the query and headers bound to the right parameters.
        return safeApiCall(
            block = {
                service.getFollowers(
                    page = page,
                    search = query,
                    headers = getCallHeaders().toMap()
                )
            }, onError = onError
        )
    }

    override suspend fun follow(id: Long, onError: suspend (Exception) -> Unit): FollowFooderResponse {
        return safeApiCall(
            block = {
                service.follow(
                getCallHeaders().toMap(),
                id
            )
            }, onError = onError
        )
    }

    override suspend fun unFollow(id: Long, onError: suspend (Exception) -> Unit): FollowFooderResponse {
        return safeApiCall(
            block = {
                service.unFollow(
                getCallHeaders().toMap(),
                id
            )
            }, onError = onError
        )
    }

    /**
     * page is passed through unchanged; no range check is made here.
     */
    override suspend fun getStoriesOfFooders(
        page: Int,
        onError: suspend (Exception) -> Unit
    ): StoriesResponse {
        return safeApiCall(
            block = {
                service.getStoriesOfFooders(
                getCallHeaders().toMap(),
                page
            )
            }, onError = onError
        )
    }

}
