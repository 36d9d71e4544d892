package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.cart.CartOrder
import com.midarex.foodak2020.models.cart.CheckNewLocationRequestBody
import com.midarex.foodak2020.models.cart.CheckNewLocationResponse
import com.midarex.foodak2020.models.filters.CuisineResponse
import com.midarex.foodak2020.models.notifications.NotificationsResponse
import com.midarex.foodak2020.models.order.OrderResponse
import com.midarex.foodak2020.models.order.OrderTrackingResponse
import com.midarex.foodak2020.models.order.OrdersResponse
import com.midarex.foodak2020.repository.network.FoodakService
import org.koin.core.KoinComponent

// Each call fetches request headers and forwards them with its arguments to the
// network service.
class RepositoryImpl(
    private val service: FoodakService
) : Repository, KoinComponent {

    /**
     * getCallHeaders() runs inside the call lambda, so headers are read when safeApiCall invokes
     * it, not when this method is entered.
     */
    override suspend fun addOrder(
        body: CartOrder, onError: suspend (Exception) -> Unit
    ): OrderResponse =
        safeApiCall(
            call = { service.addOrder(getCallHeaders().toMap(), body) },
            error = onError
        )

    /**
     * Headers follow page and size here, as in getNotifications, while the other calls pass them
     * first; the argument order must match each service method's parameter order.
     */
    override suspend fun getOrders(
        page: Int,
        size: Int,
        onError: suspend (Exception) -> Unit
    ): OrdersResponse =
        safeApiCall(
            call = { service.getOrders(page, size, getCallHeaders().toMap()) },
            error = onError
        )

    /**
     * Page comes before headers, matching the service's getNotifications parameter order.
     */
    override suspend fun getNotifications(
        page: Int,
        onError: suspend (Exception) -> Unit
    ): NotificationsResponse =
        safeApiCall(
            call = { service.getNotifications(page, getCallHeaders().toMap()) },
            error = onError
        )

    override suspend fun findWithBranchTypeById(
        body: CheckNewLocationRequestBody,
        onError: suspend (Exception) -> Unit
    ): CheckNewLocationResponse =
        safeApiCall(
            call = { service.findWithBranchTypeById(getCallHeaders().toMap(), body) },
            error = onError
        )

    override suspend fun getOrderTrack(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): OrderTrackingResponse =
        safeApiCall(
            call = { service.getOrderTrack(getCallHeaders().toMap(), id) },
            error = onError
        )

    /**
     * Returns the same OrderTrackingResponse type as getOrderTrack but forwards to the separate
     * getOrderStatus service method.
     */
    override suspend fun getOrderStatus(
        id: Long,
        onError: suspend (Exception) -> Unit
    ): OrderTrackingResponse =
        safeApiCall(
            call = { service.getOrderStatus(getCallHeaders().toMap(), id) },
            error = onError
        )

    override suspend fun getOrderDetails(
        id: Long, onError: suspend (Exception) -> Unit
    ): OrderResponse =
        safeApiCall(
            call = { service.getOrderDetails(getCallHeaders().toMap(), id) },
            error = onError
        )

    /**
     * Forwards to service.getCuisines; the method names differ.
     */
    override suspend fun fetchCuisinesFilters(
        onError: suspend (Exception) -> Unit
    ): CuisineResponse = safeApiCall(
        call = { service.getCuisines(getCallHeaders().toMap()) },
        error = onError
    )
}
