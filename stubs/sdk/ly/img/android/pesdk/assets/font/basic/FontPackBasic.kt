// Stand-in for the img.ly PhotoEditor SDK's FontPackBasic asset pack (ly.img.android.pesdk, not served):
// the stand-in editor has no font assets, so the pack is empty.
package ly.img.android.pesdk.assets.font.basic

object FontPackBasic {
    @JvmStatic
    fun getFontPack(): List<String> = emptyList()
}
