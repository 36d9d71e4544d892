/*
 * Shows one onboarding page, reading its image, title and message resource ids from the fragment
 * arguments and filling the layout in setupViews. newInstance is how pages are built, because
 * requireArguments throws when no bundle was set.
 */
package com.midarex.foodak2020.ui.onboardingscreens

import android.os.Bundle
import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.viewpager.NavigationPagerInterface
import com.midarex.foodak2020.base.viewpager.PagerFragment

import kotlinx.android.synthetic.main.fragment_onboarding.*

class OnboardingFragment : PagerFragment(R.layout.fragment_onboarding) {

    // Lazy, so the bundle is read on first use in setupViews, after newInstance has stored the
    // arguments; if no icon was passed, the default -1 reaches setImageResource as is.
    private val iconRes: Int by lazy {
        requireArguments().getInt(ICON_RES)
    }

    // Resolves to the host activity only when it implements NavigationPagerInterface, otherwise
    // null, and is read again on every access.
    override val navigateInterface: NavigationPagerInterface? get() = activity?.let { it as? NavigationPagerInterface }

    override fun setupViews(rootView: View) {
        imageViewOnboarding.setImageResource(iconRes)
        // Title and message are shown only for pages given them (the older seven-page onboarding).
        requireArguments().getInt(TITLE_RES).takeIf { it != 0 }?.let { textViewTitle.setText(it) }
        requireArguments().getInt(MESSAGE_RES).takeIf { it != 0 }?.let { textViewMessage.setText(it) }
    }

    companion object {
        private const val ICON_RES = "ICON_RES"
        private const val TITLE_RES = "TITLE_RES"
        private const val MESSAGE_RES = "MESSAGE_RES"

        /**
         * All three ids are stored, including the 0 defaults, so setupViews can read every key and
         * skip the text ones left at 0.
         */
        fun newInstance(
            @DrawableRes iconRes: Int = -1,
            @StringRes titleRes: Int = 0,
            @StringRes messageRes: Int = 0
        ) = OnboardingFragment().apply {
            val bundle = Bundle()
            bundle.putInt(ICON_RES, iconRes)
            bundle.putInt(TITLE_RES, titleRes)
            bundle.putInt(MESSAGE_RES, messageRes)
            arguments = bundle
        }
    }
}
