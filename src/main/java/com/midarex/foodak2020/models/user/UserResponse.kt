/*
 * BaseResponse typed with UserBody, which pairs a jwt with a customer User.
 */
package com.midarex.foodak2020.models.user

import com.midarex.foodak2020.models.base.BaseResponse

open class UserResponse : BaseResponse<UserBody>()
