/*
 * Brand list response: a BaseResponse carrying a BaseListBody of Brand, left open for subclasses.
 */
package com.midarex.foodak2020.models.favourites

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse
import com.midarex.foodak2020.models.brand.Brand

open class GetBrandsResponse : BaseResponse<BaseListBody<Brand>>()
