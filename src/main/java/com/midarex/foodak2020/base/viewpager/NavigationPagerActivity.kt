/*
 * Activity base that forwards every NavigationPagerInterface call to a NavigatePagerHandler. It
 * turns the back button into a step back through the pages and leaves the activity only from the
 * first page.
 */
package com.midarex.foodak2020.base.viewpager

import androidx.fragment.app.Fragment
import com.midarex.foodak2020.base.BaseActivity

abstract class NavigationPagerActivity( val layout: Int, setUpUser: Boolean = false ) : BaseActivity( layout, setUpUser ), NavigationPagerInterface {

    /**
     * Stays null until a subclass assigns it; until then every forwarded call does nothing and
     * returns null.
     */
    open var handler: NavigatePagerHandler? = null

    override fun sendDataToFragment(position: Int, map: HashMap<String, Any> ) =
        handler?.sendDataToFragment( position, map )

    override fun moveToFragmentPosition( position: Int, map: HashMap<String, Any>?) =
        handler?.moveToFragment( position, map )

    override fun moveToFragment( fragment: Fragment, map: HashMap<String, Any>?) =
        handler?.moveToFragment( fragment, map )

    override fun moveToNextFragment(map: HashMap<String, Any>?) =
        handler?.moveToNextFragment(map)

    override fun moveToPreviousFragment(map: HashMap<String, Any>?) =
        handler?.moveToPreviousFragment(map)

    override fun onBackPressed() {
        // If false, it will go into previous fragment else it will go into back press of activity
        if( handler?.moveToPreviousFragment() == true ) {
            super.onBackPressed()
        }
    }
}
