package com.midarex.foodak2020.models.address

import com.midarex.foodak2020.models.base.BaseResponse

/**
 * Response carrying the zone found for a location.
 */
open class ZoneResponse : BaseResponse<Zone>()
