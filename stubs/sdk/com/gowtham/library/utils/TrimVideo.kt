// Stand-in for Android-video-trimmer's TrimVideo (com.gowtham.library, not served): no trimming
// is done here, the video comes back unchanged. A trimmer result carries its path under
// "trimmed_video_path"; an intent without it gives the video's own URI. activity(uri).start(fragment)
// opens no trimming screen: the fragment gets the trimmer's answer at once, with the video unchanged.
package com.gowtham.library.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

object TrimVideo {
    const val VIDEO_TRIMMER_REQ_CODE = 324
    private const val TRIMMED_VIDEO_PATH = "trimmed_video_path"

    @JvmStatic
    fun getTrimmedVideoPath(intent: Intent): String =
        intent.getStringExtra(TRIMMED_VIDEO_PATH) ?: intent.data.toString()

    @JvmStatic
    fun activity(uri: String): ActivityBuilder = ActivityBuilder(uri)

    class ActivityBuilder(private val uri: String) {
        @Suppress("DEPRECATION")
        fun start(fragment: Fragment) {
            fragment.onActivityResult(
                VIDEO_TRIMMER_REQ_CODE, Activity.RESULT_OK, Intent().putExtra(TRIMMED_VIDEO_PATH, uri)
            )
        }
    }
}
