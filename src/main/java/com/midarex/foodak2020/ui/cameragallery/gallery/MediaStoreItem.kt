package com.midarex.foodak2020.ui.cameragallery.gallery

import android.net.Uri

/**
 * A photo or video of the device's MediaStore.
 */
data class MediaStoreItem(
    val id: Long,
    val contentUri: Uri,
    val isVideo: Boolean
)
