/*
 * Response wrapper whose payload is a single OrderDetails.
 */
package com.midarex.foodak2020.models.order

import com.midarex.foodak2020.models.base.BaseResponse

open class OrderResponse: BaseResponse<OrderDetails>()
