/*
 * Types a response wrapper whose body is a nullable BaseListBody of StoryItems.
 */
package com.midarex.foodak2020.models.foodershub.stories

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class StoryItemsResponse : BaseResponse<BaseListBody<StoryItems>?>()
