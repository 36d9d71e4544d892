/*
 * Base page for the pager: it carries the title the handler shows on selection, receives maps
 * through setData, and routes its navigation helpers through navigateInterface.
 */
package com.midarex.foodak2020.base.viewpager

import androidx.fragment.app.Fragment
import com.midarex.foodak2020.base.BaseFragment

abstract class PagerFragment( layout: Int = 0, open val title: String? = null ) : BaseFragment( layout ) {

    /**
     * Supplied by each subclass; when it is null, the helpers below do nothing and return null.
     */
    abstract val navigateInterface: NavigationPagerInterface?

    protected fun sendDataToFragment( position: Int, map: HashMap<String, Any> ) =
            navigateInterface?.sendDataToFragment( position, map )

    protected fun moveToFragment(position: Int, map: HashMap<String, Any>? = null ) =
            navigateInterface?.moveToFragmentPosition( position, map )

    protected fun moveToFragment( fragment: Fragment, map: HashMap<String, Any>? = null ) =
            navigateInterface?.moveToFragment( fragment, map )

    protected fun moveToNextFragment( map: HashMap<String, Any>? = null ) =
            navigateInterface?.moveToNextFragment(map)

    protected fun moveToPreviousFragment( map: HashMap<String, Any>? = null ) =
            navigateInterface?.moveToPreviousFragment(map)

    /**
     * Empty by default; override it to receive the map a handler passes when moving to this page
     * or sending data to it.
     */
    open fun setData(map: HashMap<String, Any>) {}
}
