package com.midarex.foodak2020.models.address

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

/**
 * Response carrying the list of addresses.
 */
open class GetAddressesResponse : BaseResponse<BaseListBody<Address>>()
