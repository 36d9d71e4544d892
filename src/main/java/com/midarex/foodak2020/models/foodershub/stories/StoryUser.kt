/*
 * Holds one user's story group, read from JSON through Moshi field names and passed between
 * screens as a Parcelable, and exposes its stories through the shared story-group base.
 */
package com.midarex.foodak2020.models.foodershub.stories

import android.os.Parcelable
import com.midarex.foodak2020.utils.stories.config.BaseStory
import com.midarex.foodak2020.utils.stories.config.BaseStoryGroup
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class StoryUser(
    val id: Long = 0,
    val name: String? = null,
    val image: String? = null,
    @Json(name = "story_image")
    val storyImage: String? = null,
    @Json(name = "story_video")
    val storyVideo: String? = null,
    val stories: List<Story> = mutableListOf(),
    var changed: Boolean = false
) : BaseStoryGroup(), Parcelable {
    /**
     * Hands the stories list to the base class as its story items. When no stories are given this
     * list is empty, never null.
     */
    override val storyItems: List<BaseStory> get() = stories

}
