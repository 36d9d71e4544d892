// Stand-ins for the img.ly PhotoEditor SDK's UI settings models (ly.img.android.pesdk, not
// served): UiConfigFilter, UiConfigText, UiConfigFrame, UiConfigSticker and UiConfigMainMenu only
// hold the packs and tools they are given; the stand-in editor shows none of them.
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.ui.panels.item.ToolItem

class UiConfigFilter {
    private var filters: List<String> = emptyList()

    fun setFilterList(filters: List<String>) {
        this.filters = filters
    }
}

class UiConfigText {
    private var fonts: List<String> = emptyList()

    fun setFontList(fonts: List<String>) {
        this.fonts = fonts
    }
}

class UiConfigFrame {
    private var frames: List<String> = emptyList()

    fun setFrameList(frames: List<String>) {
        this.frames = frames
    }
}

class UiConfigSticker {
    private var stickerLists: List<List<String>> = emptyList()

    fun setStickerLists(vararg stickerLists: List<String>) {
        this.stickerLists = stickerLists.toList()
    }
}

class UiConfigMainMenu {
    private var tools: List<ToolItem> = emptyList()

    fun setToolList(vararg tools: ToolItem) {
        this.tools = tools.toList()
    }
}
