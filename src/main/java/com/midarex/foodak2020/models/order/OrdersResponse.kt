/*
 * Response wrapper whose payload is an Orders grouping.
 */
package com.midarex.foodak2020.models.order

import com.midarex.foodak2020.models.base.BaseResponse

open class OrdersResponse: BaseResponse<Orders>()
