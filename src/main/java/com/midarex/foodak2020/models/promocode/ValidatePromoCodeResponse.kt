/*
 * Binds the generic BaseResponse payload type to ValidatePromoCode for promo validation replies.
 */
package com.midarex.foodak2020.models.promocode

import com.midarex.foodak2020.models.base.BaseResponse

open class ValidatePromoCodeResponse : BaseResponse<ValidatePromoCode>()
