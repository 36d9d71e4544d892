/*
 * Wraps a story's details with a length and duration, derives the media type and URLs that
 * BaseStory exposes for display, and supports Parcelable transfer. The type is VIDEO only when the
 * details hold a video, otherwise IMAGE. Missing details or media yield empty strings rather than
 * null.
 */
package com.midarex.foodak2020.models.foodershub.stories

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.utils.stories.config.BaseStory
import com.midarex.foodak2020.utils.stories.config.StoryType
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

data class Story(
    @Json(name = "story")
    var storyDetails: StoryDetails? = null,
    val length: Long = 0,
    val duration: Long = 0
) : BaseStory(), Parcelable {

    /**
     * Details with both a video and an image give VIDEO. Image-only or null details give IMAGE.
     */
    override val storyType: StoryType get() = if (storyDetails?.video != null) StoryType.VIDEO else StoryType.IMAGE

    override val storyPathUrl: String get() {
        return when(storyType){
            // For a VIDEO story this is the video field, and for an IMAGE story it is the image
            // field, falling back to "".
            StoryType.VIDEO -> storyDetails?.video?: ""
            StoryType.IMAGE -> storyDetails?.image?: ""
        }
    }

    /**
     * Returns the image field even for video stories.
     */
    override val storyImage: String get() = storyDetails?.image?: ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag written here is checked by createFromParcel before it reads any StoryDetails.
        if (storyDetails == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            storyDetails?.writeToParcel(parcel, flags)
        }

        parcel.writeLong(length)
        parcel.writeLong(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Story> {
        override fun createFromParcel(parcel: Parcel): Story {
            // Reads follow the write order: flag and details first, then length and duration.
            return Story(
                if (parcel.readInt() == 0) null else parcelableCreator<StoryDetails>().createFromParcel(parcel),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<Story?> {
            return arrayOfNulls(size)
        }
    }
}
