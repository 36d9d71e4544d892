// Stand-in for the img.ly PhotoEditor SDK's ToolItem (ly.img.android.pesdk, not served): one
// entry of the editor's tool menu (id, title, icon), held as given.
package ly.img.android.pesdk.ui.panels.item

import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource

class ToolItem(private val id: String, @StringRes private val titleRes: Int, private val icon: ImageSource)
