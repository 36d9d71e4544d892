/*
 * Typed response whose payload, through the shared BaseResponse, is a StoryDetails.
 */
package com.midarex.foodak2020.models.foodershub.stories

import com.midarex.foodak2020.models.base.BaseResponse

class ViewStoryResponse : BaseResponse<StoryDetails>()
