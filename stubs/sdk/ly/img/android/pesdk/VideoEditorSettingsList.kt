// Stand-in for the img.ly VideoEditor SDK's VideoEditorSettingsList (ly.img.android.pesdk, not
// served): the settings of a video edit.
package ly.img.android.pesdk

import ly.img.android.pesdk.backend.model.state.manager.SettingsList

class VideoEditorSettingsList : SettingsList()
