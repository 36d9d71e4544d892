/*
 * Response wrapper whose payload is a BaseListBody of ReorderItem entries.
 */
package com.midarex.foodak2020.models.order

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class ReorderResponse: BaseResponse<BaseListBody<ReorderItem>>()
