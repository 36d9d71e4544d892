package com.midarex.foodak2020.models.premium

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

/**
 * Response model for premium appetites api call.
 */
open class PremiumAppetitesResponse : BaseResponse<BaseListBody<PremiumAppetite>?>()
