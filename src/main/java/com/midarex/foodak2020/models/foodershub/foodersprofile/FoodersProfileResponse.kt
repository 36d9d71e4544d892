/*
 * Binds BaseResponse's payload type to a single FoodersProfile, as an open class.
 */
package com.midarex.foodak2020.models.foodershub.foodersprofile

import com.midarex.foodak2020.models.base.BaseResponse

open class FoodersProfileResponse : BaseResponse<FoodersProfile>()
