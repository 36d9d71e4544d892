/*
 * Types a response whose body is a list of SubPageItem values.
 */
package com.midarex.foodak2020.models.landingpage

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class SubPageItemsResponse : BaseResponse<BaseListBody<SubPageItem>>()
