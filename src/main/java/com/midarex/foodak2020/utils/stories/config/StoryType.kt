package com.midarex.foodak2020.utils.stories.config

/**
 * The type of media to show.
 */
enum class StoryType {
    /**
     * Each story carries exactly one of these as its storyType.
     */
    IMAGE,
    VIDEO
}
