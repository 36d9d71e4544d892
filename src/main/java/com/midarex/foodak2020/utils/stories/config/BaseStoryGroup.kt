package com.midarex.foodak2020.utils.stories.config

import android.os.Parcelable

/**
 * Base class for referencing and holding all story items
 * which are to grouped and shown sequentially.
 *
 * **Note:**
 * * Make sure this is implemented Parcelable
 * * If individual item is needed from story group then
 * create a new class with only that item in a new story-items list.
 */
abstract class BaseStoryGroup: Parcelable {

    /**
     * List of story items which will get grouped and shown sequentially.
     */
    abstract val storyItems: List<BaseStory>
}
