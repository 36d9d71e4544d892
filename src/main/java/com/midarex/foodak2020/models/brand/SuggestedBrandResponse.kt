/*
 * Binds BaseResponse to SuggestedBrand, giving brand-suggestion responses a concrete, non-generic
 * type.
 */
package com.midarex.foodak2020.models.brand

import com.midarex.foodak2020.models.base.BaseResponse

class SuggestedBrandResponse : BaseResponse<SuggestedBrand>() {
}
