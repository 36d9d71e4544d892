package com.midarex.foodak2020.ui.onboardingscreens

import android.os.Bundle
import android.view.View

import androidx.annotation.DrawableRes

import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.viewpager.NavigationPagerInterface
import com.midarex.foodak2020.base.viewpager.PagerFragment

import kotlinx.android.synthetic.main.fragment_onboarding.*

class OnboardingFragment : PagerFragment(R.layout.fragment_onboarding) {

    // Read lazily on first use, after arguments are set; requireArguments() throws if the fragment
    // was not built through newInstance().
    private val iconRes: Int by lazy {
        requireArguments().getInt(ICON_RES)
    }

    // Null while detached or when the host activity does not implement NavigationPagerInterface.
    override fun getNavigateInterface(): NavigationPagerInterface? = activity?.let { it as? NavigationPagerInterface }

    override fun setupViews(rootView: View) {
        imageViewOnboarding.setImageResource(iconRes)
    }

    companion object {
        private const val ICON_RES = "ICON_RES"

        fun newInstance(
            @DrawableRes iconRes: Int = -1
        ) = OnboardingFragment().apply {
            // Kept in arguments rather than a field so the drawable survives fragment re-creation.
            val bundle = Bundle()
            bundle.putInt(ICON_RES, iconRes)
            arguments = bundle
        }
    }
}
