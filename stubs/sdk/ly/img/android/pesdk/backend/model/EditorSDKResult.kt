// Stand-in for the img.ly PhotoEditor SDK's EditorSDKResult (ly.img.android.pesdk, not served):
// reads the edited media's URI from the editor's result intent.
package ly.img.android.pesdk.backend.model

import android.content.Intent
import android.net.Uri

class EditorSDKResult(intent: Intent) {
    val resultUri: Uri? = intent.getParcelableExtra(RESULT_URI)

    companion object {
        internal const val RESULT_URI = "ly.img.android.pesdk.RESULT_URI"
    }
}
