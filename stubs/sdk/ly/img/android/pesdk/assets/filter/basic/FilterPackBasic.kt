// Stand-in for the img.ly PhotoEditor SDK's FilterPackBasic asset pack (ly.img.android.pesdk, not served):
// the stand-in editor has no filter assets, so the pack is empty.
package ly.img.android.pesdk.assets.filter.basic

object FilterPackBasic {
    @JvmStatic
    fun getFilterPack(): List<String> = emptyList()
}
