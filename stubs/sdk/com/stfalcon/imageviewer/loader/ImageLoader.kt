// Stand-in for StfalconImageViewer's ImageLoader (com.github.stfalcon:stfalcon-imageviewer, not
// served): loads one image of the viewer into the ImageView it is given.
package com.stfalcon.imageviewer.loader

import android.widget.ImageView

fun interface ImageLoader<T> {
    fun loadImage(imageView: ImageView, image: T)
}
