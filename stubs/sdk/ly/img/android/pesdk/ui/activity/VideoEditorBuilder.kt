// Stand-in for the img.ly VideoEditor SDK's VideoEditorBuilder (ly.img.android.pesdk, not
// served): the same stand-in editor as EditorBuilder, for videos.
package ly.img.android.pesdk.ui.activity

import android.app.Activity

class VideoEditorBuilder(activity: Activity) : EditorBuilder(activity)
