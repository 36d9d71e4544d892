/*
 * BaseResponse typed with User; open, so it can be subclassed.
 */
package com.midarex.foodak2020.models.user

import com.midarex.foodak2020.models.base.BaseResponse

open class UpdateUserResponse : BaseResponse<User>()
