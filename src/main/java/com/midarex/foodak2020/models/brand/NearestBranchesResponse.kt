/*
 * Binds the generic base response to a list body of NearestBranch entries.
 */
package com.midarex.foodak2020.models.brand

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class NearestBranchesResponse : BaseResponse<BaseListBody<NearestBranch>>()
