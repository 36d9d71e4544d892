// Stand-in for the img.ly PhotoEditor SDK's OverlayPackBasic asset pack (ly.img.android.pesdk, not served):
// the stand-in editor has no overlay assets, so the pack is empty.
package ly.img.android.pesdk.assets.overlay.basic

object OverlayPackBasic {
    @JvmStatic
    fun getOverlayPack(): List<String> = emptyList()
}
