package com.midarex.foodak2020.models.address

import com.midarex.foodak2020.models.base.BaseResponse

/**
 * Response carrying the added or edited address.
 */
open class AddEditAddressResponse : BaseResponse<Address>()
