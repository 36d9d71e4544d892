/*
 * Response whose body is a BaseListBody of StoryUser entries, wrapped in BaseResponse.
 */
package com.midarex.foodak2020.models.foodershub.stories

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class StoriesResponse : BaseResponse<BaseListBody<StoryUser>>()
