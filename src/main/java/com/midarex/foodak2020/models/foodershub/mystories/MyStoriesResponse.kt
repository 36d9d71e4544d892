/*
 * Binds the shared BaseResponse type to StoryUser for the my-stories reply.
 */
package com.midarex.foodak2020.models.foodershub.mystories

import com.midarex.foodak2020.models.base.BaseResponse
import com.midarex.foodak2020.models.foodershub.stories.StoryUser

class MyStoriesResponse : BaseResponse<StoryUser>()
