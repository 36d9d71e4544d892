package com.midarex.foodak2020.ui.cameragallery.gallery

import com.gowtham.library.utils.TrimVideo

/**
 * A tapped photo opens in the photo editor; a tapped video is trimmed first, and the trimmed video
 * then opens in the video editor (GalleryFragment.onActivityResult).
 */
class ImageClickListener(private val fragment: GalleryFragment) {

    fun onClick(item: MediaStoreItem) {
        if (item.isVideo) TrimVideo.activity(item.contentUri.toString()).start(fragment)
        else fragment.openPhotoEditor(item.contentUri)
    }
}
