// Stand-in for the img.ly PhotoEditor SDK's ImageSource (ly.img.android.pesdk, not served): an
// image given by its drawable resource.
package ly.img.android.pesdk.backend.decoder

import androidx.annotation.DrawableRes

class ImageSource private constructor(@DrawableRes private val resourceId: Int) {
    companion object {
        @JvmStatic
        fun create(@DrawableRes resourceId: Int) = ImageSource(resourceId)
    }
}
