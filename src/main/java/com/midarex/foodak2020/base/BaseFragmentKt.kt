/*
 * Gives the first child of the primary navigation fragment, when it is a BaseFragment.
 */
@file:JvmName("BaseFragmentKt")

package com.midarex.foodak2020.base

import androidx.fragment.app.FragmentManager

val FragmentManager.currentNavigationFragment: BaseFragment?
    get() = primaryNavigationFragment?.childFragmentManager?.fragments?.first() as? BaseFragment
