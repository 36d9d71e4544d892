package com.midarex.foodak2020.ui.cameragallery.gallery

import android.app.Application
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the device's photos or videos from the MediaStore, newest first.
 */
class GalleryViewModel(application: Application) : AndroidViewModel(application) {

    private val mutableActions = MutableLiveData<MainAction>()
    val actions: LiveData<MainAction>
        get() = mutableActions

    fun loadImages() {
        viewModelScope.launch {
            val images = queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false)
            mutableActions.value = MainAction.ImagesChanged(images)
        }
    }

    fun loadVideos() {
        viewModelScope.launch {
            val videos = queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)
            mutableActions.value = MainAction.VideosChanged(videos)
        }
    }

    fun requestStoragePermissions() {
        mutableActions.value = MainAction.StoragePermissionsRequested
    }

    private suspend fun queryMedia(collection: Uri, isVideo: Boolean): List<MediaStoreItem> =
        withContext(Dispatchers.IO) {
            val media = ArrayList<MediaStoreItem>()
            getApplication<Application>().contentResolver.query(
                collection,
                arrayOf(MediaStore.MediaColumns._ID),
                null,
                null,
                "${MediaStore.MediaColumns.DATE_ADDED} DESC"
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idColumn)
                    media.add(MediaStoreItem(id, ContentUris.withAppendedId(collection, id), isVideo))
                }
            }
            media
        }
}
