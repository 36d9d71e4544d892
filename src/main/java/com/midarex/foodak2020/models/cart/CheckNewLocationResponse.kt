/*
 * Response type that fills the shared BaseResponse wrapper with a BranchExistBody payload.
 */
package com.midarex.foodak2020.models.cart

import com.midarex.foodak2020.models.base.BaseResponse

open class CheckNewLocationResponse: BaseResponse<BranchExistBody>()
