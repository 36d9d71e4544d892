// Stand-in for the img.ly PhotoEditor SDK's EditorBuilder (ly.img.android.pesdk, not served):
// starts the stand-in EditorActivity for a result, on the source of the settings' LoadSettings.
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

open class EditorBuilder(private val activity: Activity) {
    private var settingsList: SettingsList? = null

    fun setSettingsList(settingsList: SettingsList): EditorBuilder = apply { this.settingsList = settingsList }

    fun startActivityForResult(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(intent(), requestCode)
    }

    fun startActivityForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(intent(), requestCode)
    }

    private fun intent() = Intent(activity, EditorActivity::class.java)
        .putExtra(EditorActivity.SOURCE, settingsList?.getSettingsModel(LoadSettings::class.java)?.source)
}
