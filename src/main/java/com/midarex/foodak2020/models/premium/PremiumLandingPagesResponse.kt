/*
 * Typed response holding a list body of landing page sections, left open for subclassing.
 */
package com.midarex.foodak2020.models.premium

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class PremiumLandingPagesResponse : BaseResponse<BaseListBody<PremiumLandingPageSection>>()
