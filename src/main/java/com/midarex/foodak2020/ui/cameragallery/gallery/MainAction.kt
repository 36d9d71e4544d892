package com.midarex.foodak2020.ui.cameragallery.gallery

/**
 * What the gallery screen is told to do next.
 */
sealed class MainAction {
    data class ImagesChanged(val images: List<MediaStoreItem>) : MainAction()
    data class VideosChanged(val videos: List<MediaStoreItem>) : MainAction()
    object StoragePermissionsRequested : MainAction()
}
