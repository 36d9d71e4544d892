package com.midarex.foodak2020.ui.cameragallery

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.ui.cameragallery.gallery.GalleryFragment

/**
 * Picks the photo or video of a story. It hosts [GalleryFragment] with the order the story is
 * about, passed in as "postOrderDetails".
 */
class CameraGalleryActivity : BaseActivity(R.layout.activity_camera_gallery) {

    private val orderDetails: OrderDetails?
        get() = intent.getParcelableExtra("postOrderDetails")

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragment takes the order in its constructor, also when it is restored.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == GalleryFragment::class.java.name) GalleryFragment(orderDetails)
                else super.instantiate(classLoader, className)
        }
        super.onCreate(savedInstanceState)
    }

    override fun setupViews() {
        if (supportFragmentManager.findFragmentById(R.id.frameLayoutGallery) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayoutGallery, GalleryFragment(orderDetails))
                .commit()
        }
    }
}
