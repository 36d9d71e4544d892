// Stand-ins for the img.ly SDK's PhotoEditorSaveSettings and VideoEditorSaveSettings
// (ly.img.android.pesdk, not served): hold the gallery folder the output would be saved to; the
// stand-in editor saves nothing, it returns the source unchanged.
package ly.img.android.pesdk.backend.model.state

class PhotoEditorSaveSettings {
    private var galleryFolder: String? = null

    fun setOutputToGallery(folder: String) {
        galleryFolder = folder
    }
}

class VideoEditorSaveSettings {
    private var galleryFolder: String? = null

    fun setOutputToGallery(folder: String) {
        galleryFolder = folder
    }
}
