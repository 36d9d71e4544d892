// Stand-in for Android-video-trimmer's TrimVideo (com.gowtham.library, not served): no trimming
// is done here, the video comes back unchanged. A trimmer result carries its path under
// "trimmed_video_path"; an intent without it gives the video's own URI.
package com.gowtham.library.utils

import android.content.Intent

object TrimVideo {
    const val VIDEO_TRIMMER_REQ_CODE = 324
    private const val TRIMMED_VIDEO_PATH = "trimmed_video_path"

    @JvmStatic
    fun getTrimmedVideoPath(intent: Intent): String =
        intent.getStringExtra(TRIMMED_VIDEO_PATH) ?: intent.data.toString()
}
