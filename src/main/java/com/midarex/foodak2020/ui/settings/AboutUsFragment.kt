/*
 * Shows the about-us layout and installs that layout's toolbar as the hosting activity's support
 * action bar.
 */
package com.midarex.foodak2020.ui.settings

import android.view.View
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment

class AboutUsFragment : BaseFragment(R.layout.fragment_about_us, true) {
    override fun setupViews(rootView: View) {
        baseActivity()?.setSupportActionBar(view?.findViewById(R.id.toolbar))
    }
}
