/*
 * Binds BaseResponse's payload type to FollowFooderBody, as an open class.
 */
package com.midarex.foodak2020.models.foodershub.follow

import com.midarex.foodak2020.models.base.BaseResponse

open class FollowFooderResponse : BaseResponse<FollowFooderBody>()
