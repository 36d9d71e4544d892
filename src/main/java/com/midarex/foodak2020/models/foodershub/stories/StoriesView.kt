/*
 * Models one story owner as a Parcelable for passing between screens, with Moshi @Json names
 * mapping keys such as story_image, brand and branch. The secondary constructor copies id, name,
 * image, storyImage, storyVideo and stories from a StoryUser.
 */
package com.midarex.foodak2020.models.foodershub.stories

import android.os.Parcelable

import com.facebook.internal.Utility.arrayList
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

/**
 * Any property left out at construction takes its default, so the StoryUser constructor leaves
 * brandId, branchId, length and duration at 0.
 */
@Parcelize
data class StoriesView(
    val id : Long = 0,
    val name : String? = null,
    val image : String? = null,
    @Json(name = "story_image")
    val storyImage: String? = null,
    @Json(name = "story_video")
    val storyVideo: String? = null,
    val stories : List<Story> = arrayList(),
    @Json(name = "brand")
    val brandId : Long = 0,
    @Json(name = "branch")
    val branchId : Long = 0,
    val length : Int = 0,
    val duration : Int = 0
) : Parcelable {
    /** The same user with stories as the feeds send it. */
    constructor(user: StoryUser) : this(user.id, user.name, user.image, user.storyImage, user.storyVideo, user.stories)
}
