// Stand-in for the img.ly PhotoEditor SDK's PhotoEditorSettingsList (ly.img.android.pesdk, not
// served): the settings of a photo edit.
package ly.img.android.pesdk

import ly.img.android.pesdk.backend.model.state.manager.SettingsList

class PhotoEditorSettingsList : SettingsList()
