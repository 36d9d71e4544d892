/*
 * Types the generic BaseResponse with CuisinesBody as its body.
 */
package com.midarex.foodak2020.models.filters

import com.midarex.foodak2020.models.base.BaseResponse

open class CuisineResponse : BaseResponse<CuisinesBody>()
