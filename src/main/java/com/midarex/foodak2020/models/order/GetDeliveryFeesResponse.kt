/*
 * Wraps GetDeliveryFee in the shared BaseResponse envelope type.
 */
package com.midarex.foodak2020.models.order

import com.midarex.foodak2020.models.base.BaseResponse

class GetDeliveryFeesResponse : BaseResponse<GetDeliveryFee>()
