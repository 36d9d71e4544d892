/*
 * Types the generic BaseResponse with a single AddStory as its body.
 */
package com.midarex.foodak2020.models.foodershub.addstory

import com.midarex.foodak2020.models.base.BaseResponse

open class AddStoryResponse : BaseResponse<AddStory>()
