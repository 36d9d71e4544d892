// Stand-in for the img.ly PhotoEditor/VideoEditor SDK's editor screen (ly.img.android.pesdk, not
// served; a renderer): edits nothing and at once returns the source media unchanged as the
// result URI (RESULT_OK), or RESULT_CANCELED when it was given no source.
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import ly.img.android.pesdk.backend.model.EditorSDKResult

class EditorActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getParcelableExtra<Uri>(SOURCE)
        if (source == null) setResult(RESULT_CANCELED)
        else setResult(RESULT_OK, Intent().putExtra(EditorSDKResult.RESULT_URI, source))
        finish()
    }

    companion object {
        internal const val SOURCE = "ly.img.android.pesdk.SOURCE"
    }
}
