/*
 * Shows a brand's stories and its image gallery as two tabbed pages of a pager. The launching
 * intent carries the gallery items, the brand name, the brand and branch ids and two flags.
 * setupViews reads them, titles the toolbar, builds the stories page and then the gallery page,
 * and lets TabLayoutMediator label the tabs by position. The gallery items are read from the
 * intent twice: once for the fresh page, and once by a fragment factory that rebuilds the gallery
 * page when the system recreates the activity.
 */
package com.midarex.foodak2020.ui.brandmedia

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.base.viewpager.ViewPagerAdapter
import com.midarex.foodak2020.models.brand.GalleryItem
import com.midarex.foodak2020.ui.brandmedia.gallery.GalleryFragment
import com.midarex.foodak2020.ui.brandmedia.stories.StoriesFragment

class RestaurantStoryGalleryActivity :
    BaseActivity(R.layout.activity_restaurant_story_gallery) {
    lateinit var galleryItemsList: List<GalleryItem>
    lateinit var brandName: String
    companion object {
        const val GALLERY_ITEMS = "gallery_items"
        const val BRAND_NAME = "brand_name"
        const val BRAND_ID = "brand_id"
        const val BRANCH_ID = "branch_id"
        const val IS_PREMIUM = "is_premium"
        const val IS_RETAIL = "is_retail"
    }

    /**
     * Both ids fall back to 0 when the intent omits them, and they are passed on only to the
     * stories page.
     */
    var brandId: Long = 0
    var branchId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The gallery page takes its items in its constructor, also when it is restored.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == GalleryFragment::class.java.name) GalleryFragment(intent.getParcelableArrayListExtra(GALLERY_ITEMS)!!)
                else super.instantiate(classLoader, className)
        }
        // The factory must be set before super.onCreate, because that call restores saved
        // fragments, and GalleryFragment has no empty constructor for the default factory to use.
        super.onCreate(savedInstanceState)
    }

    override fun setupViews() {
        // Both !! calls throw if the intent lacks the gallery items or the brand name, so callers
        // must always put these two extras.
        galleryItemsList = intent.getParcelableArrayListExtra(GALLERY_ITEMS)!!
        brandName = intent.getStringExtra(BRAND_NAME)!!
        brandId = intent.getLongExtra(BRAND_ID, 0)
        branchId = intent.getLongExtra(BRANCH_ID, 0)
        val isPremium = intent.getBooleanExtra(IS_PREMIUM, false)
        val isRetail = intent.getBooleanExtra(IS_RETAIL, false)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setToolbar(toolbar, enableBackButton = true)

        val textViewToolbarTitle: TextView = findViewById(R.id.textViewToolbarTitle)
        textViewToolbarTitle.text = brandName

        val viewDivider: View = findViewById(R.id.viewDivider)
        viewDivider.visibility = View.GONE

        // List order decides page order: index 0 is the stories page and index 1 the gallery page,
        // which the tab labels below rely on.
        val batchFragmentsList = arrayListOf<BaseFragment>(
            StoriesFragment.newInstance(
                brandId,
                branchId,
                isPremium = isPremium,
                isRetail = isRetail
            ), GalleryFragment(
                galleryItemsList
            )
        )
        val viewPagerStoryGallery: ViewPager2 = findViewById(R.id.viewPagerStoryGallery)
        // Pages are switched only through the tabs, not by swiping
        viewPagerStoryGallery.isUserInputEnabled = false
        viewPagerStoryGallery.adapter = ViewPagerAdapter(batchFragmentsList, this)
        TabLayoutMediator(
            findViewById(R.id.tabLayoutStoryGallery),
            findViewById(R.id.viewPagerStoryGallery)
        ) { tab, position ->
            when (position) {
                0 -> tab.text = getString(R.string.stories)
                else -> tab.text = getString(R.string.gallery)
            }
            tab.select()
        }.attach()
    }

}
