package com.midarex.foodak2020.ui.cameragallery.gallery

import androidx.recyclerview.selection.ItemKeyProvider

/**
 * The selection key of a cell is its media's content URI.
 */
class ImageKeyProvider(private val adapter: MediaAdapter) : ItemKeyProvider<String>(SCOPE_MAPPED) {

    override fun getKey(position: Int): String? = adapter.currentList.getOrNull(position)?.contentUri?.toString()

    override fun getPosition(key: String): Int = adapter.currentList.indexOfFirst { it.contentUri.toString() == key }
}
