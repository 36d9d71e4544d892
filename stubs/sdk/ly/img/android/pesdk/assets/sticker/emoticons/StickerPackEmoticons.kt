// Stand-in for the img.ly PhotoEditor SDK's StickerPackEmoticons asset pack (ly.img.android.pesdk, not served):
// the stand-in editor has no sticker assets, so the pack is empty.
package ly.img.android.pesdk.assets.sticker.emoticons

object StickerPackEmoticons {
    @JvmStatic
    fun getStickerCategory(): List<String> = emptyList()
}
