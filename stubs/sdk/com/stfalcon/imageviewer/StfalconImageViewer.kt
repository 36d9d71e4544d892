// Stand-in for StfalconImageViewer (com.github.stfalcon:stfalcon-imageviewer, not served): show()
// opens a full-screen dialog that pages through the images (ViewPager2), each loaded by the
// caller's ImageLoader, starting at the given position. No zoom and no opening transition.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.stfalcon.imageviewer.loader.ImageLoader

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {

    private val dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

    private fun show() {
        val pager = ViewPager2(builder.context)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = builder.images.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val imageView = ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setBackgroundColor(Color.BLACK)
                }
                return object : RecyclerView.ViewHolder(imageView) {}
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                builder.imageLoader.loadImage(holder.itemView as ImageView, builder.images[position])
            }
        }
        pager.setCurrentItem(builder.startPosition, false)
        dialog.setContentView(pager)
        dialog.show()
    }

    class Builder<T>(val context: Context, val images: List<T>, val imageLoader: ImageLoader<T>) {
        internal var startPosition = 0
        private var zooming = true
        private var transitionFrom: ImageView? = null

        fun withStartPosition(position: Int): Builder<T> = apply { startPosition = position }

        /**
         * The flag is only stored and show never reads it, so pages cannot be pinch-zoomed either
         * way. The real viewer zooms unless this is false.
         */
        fun allowZooming(allow: Boolean): Builder<T> = apply { zooming = allow }

        /**
         * The view is kept but never read, so the dialog opens without animating from it, unlike
         * the real viewer.
         */
        fun withTransitionFrom(imageView: ImageView?): Builder<T> = apply { transitionFrom = imageView }

        fun show(): StfalconImageViewer<T> = StfalconImageViewer(this).also { it.show() }
    }
}
