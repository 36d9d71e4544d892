/*
 * Pairs a story-user load status with a user.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState

/**
 * Only user lacks a default, so callers must always pass it, even as null.
 */
data class MyStoriesState(
    val state: AsyncState<StoryUser?> = AsyncState.Init,
    val user: User?
)
