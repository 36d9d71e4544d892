/*
 * Navigation contract that pages call to move between pager pages and pass data maps; the nullable
 * return types let implementers forward calls through a possibly null handler.
 */
package com.midarex.foodak2020.base.viewpager

import androidx.fragment.app.Fragment

interface NavigationPagerInterface {
    fun sendDataToFragment(position: Int, map: HashMap<String, Any>) : Unit?
    fun moveToFragmentPosition(position: Int, map: HashMap<String, Any>? = null ) : Unit?
    fun moveToFragment( fragment: Fragment, map: HashMap<String, Any>? = null ) : Unit?
    fun moveToNextFragment( map: HashMap<String, Any>? = null ) : Unit?
    fun moveToPreviousFragment( map: HashMap<String, Any>? = null ) : Boolean?
}
