/*
 * Drives a ViewPager2 as a step-by-step navigator over a list of PagerFragment pages. The
 * constructor builds the adapter from the activity and the list, and applies the swipe and
 * offscreen settings. It also hooks page selection so the selected page's title is copied into
 * whichever of the toolbar, action bar and text view are set. Navigation calls change the current
 * item first and then, if a map is given, pass it to that page's setData.
 */
package com.midarex.foodak2020.base.viewpager

import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.midarex.foodak2020.base.BaseActivity

class NavigatePagerHandler(
    activity: BaseActivity,
    private var viewPager: ViewPager2,
    private var fragments: List<PagerFragment> = ArrayList(),
    private var toolbar: Toolbar? = null,
    private var actionBar: ActionBar? = null,
    private var titleTextView: TextView? = null,
    private var scrollEnable: Boolean = false
) {

    /**
     * Indexes the handler's own list, so it must stay in step with the adapter's list, which
     * setFragments keeps aligned.
     */
    private fun getFragmentTitle(position: Int): String? = fragments[position].title

    val adapter: ViewPagerAdapter

    init {

        adapter = ViewPagerAdapter(fragments, activity as FragmentActivity)

        // Swiping is off unless scrollEnable is passed as true, while programmatic moves through
        // currentItem still work.
        viewPager.isUserInputEnabled = scrollEnable
        viewPager.offscreenPageLimit = 3

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Reads the toolbar field at call time, so a toolbar given later through
                // setToolbar takes effect from the next page change.
                toolbar?.title = getFragmentTitle(position)
                actionBar?.title = getFragmentTitle(position)
                titleTextView?.text = getFragmentTitle(position)
            }
        })

        viewPager.adapter = adapter
    }

    fun enableScroll( scrollEnable: Boolean ) {
        this.scrollEnable = scrollEnable
        viewPager.isUserInputEnabled = this.scrollEnable
    }

    fun setToolbar( toolbar: Toolbar? ) {
        this.toolbar = toolbar
    }

    fun setFragments( fragments: List<PagerFragment>, notify: Boolean = true ) {
        this.fragments = fragments
        // Both lists are replaced so titles and data go to the same pages the adapter shows; pass
        // notify as false to defer the refresh.
        adapter.fragments = fragments
        if (notify) adapter.notifyDataSetChanged()
    }

    fun sendDataToFragment( position: Int, map: HashMap<String, Any> ) {
        fragments[position].setData( map )
    }

    fun moveToFragment( position: Int, map: HashMap<String, Any>? = null ) {
        viewPager.currentItem = position
        map?.let { sendDataToFragment( position, map ) }
    }

    fun moveToFragment( fragment: Fragment, map: HashMap<String, Any>? = null ) {
        // indexOf matches by equals, so the fragment must be one of the instances in the current
        // list.
        val position = fragments.indexOf( fragment )
        viewPager.currentItem = position
        map?.let { sendDataToFragment( position, map ) }
    }

    fun moveToNextFragment( map: HashMap<String, Any>? = null ) {
        val position = viewPager.currentItem + 1
        viewPager.currentItem = position
        // On the last page, for example index 2 of 3 pages, position becomes 3, which fails this
        // check, so no data is sent.
        if (position < fragments.size) map?.let { sendDataToFragment( position, map ) }
    }

    // Returns true when the pager is already on the first page
    fun moveToPreviousFragment( map: HashMap<String, Any>? = null ) : Boolean {
        val isFirst = viewPager.currentItem == 0
        if( isFirst.not() ) {
            val position = viewPager.currentItem - 1
            viewPager.currentItem = position
            map?.let { sendDataToFragment( position, map ) }
        }
        return isFirst
    }
}
