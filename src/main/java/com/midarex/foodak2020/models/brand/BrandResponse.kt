/*
 * Typed BaseResponse wrapper for Brand payloads, left open for subclassing.
 */
package com.midarex.foodak2020.models.brand

import com.midarex.foodak2020.models.base.BaseResponse

open class BrandResponse : BaseResponse<Brand>()
