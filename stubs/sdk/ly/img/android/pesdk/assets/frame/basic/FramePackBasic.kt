// Stand-in for the img.ly PhotoEditor SDK's FramePackBasic asset pack (ly.img.android.pesdk, not served):
// the stand-in editor has no frame assets, so the pack is empty.
package ly.img.android.pesdk.assets.frame.basic

object FramePackBasic {
    @JvmStatic
    fun getFramePack(): List<String> = emptyList()
}
