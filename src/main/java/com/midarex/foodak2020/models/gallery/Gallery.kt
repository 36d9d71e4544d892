/*
 * Parcelable media entry that pairs an id and content Uri with an optional MIME type.
 */
package com.midarex.foodak2020.models.gallery

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Gallery(
    val id: Long,
    val uri: Uri,
    val mimeType: String?
) : Parcelable
