/*
 * Binds BaseResponse to a BaseListBody of LandingPageSection and adds no members.
 */
package com.midarex.foodak2020.models.landingpage

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class LandingPagesResponse : BaseResponse<BaseListBody<LandingPageSection>>() {
}
