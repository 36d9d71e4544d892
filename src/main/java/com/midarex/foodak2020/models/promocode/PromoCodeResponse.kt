/*
 * Typed response holding a list body of promo codes.
 */
package com.midarex.foodak2020.models.promocode

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class PromoCodeResponse : BaseResponse<BaseListBody<PromoCode>>()
