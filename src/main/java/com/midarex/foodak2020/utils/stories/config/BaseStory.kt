package com.midarex.foodak2020.utils.stories.config

/**
 * Base holder class referencing story parameters
 */
abstract class BaseStory {

    /**
     * URL to hold where the source is located.
     */
    abstract val storyPathUrl: String

    /**
     * Type of the story, either [StoryType.IMAGE] or [StoryType.VIDEO]
     */
    abstract val storyType: StoryType

    /**
     * URL of the poster image.
     */
    abstract val storyImage: String
}
