/*
 * Shows a five-page swipeable onboarding for the fooder flow and, when Skip is tapped, records
 * that fooder onboarding is done and opens FoodersHubActivity. setupViews builds the page list,
 * gives it to NavigatePagerHandler with scrolling enabled, and links the tab indicator to the view
 * pager. The next button is hidden, so pages change by swiping and the only exit shown here is
 * Skip.
 */
package com.midarex.foodak2020.ui.onboardingscreens

import android.content.Intent

import com.google.android.material.tabs.TabLayoutMediator
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.viewpager.NavigatePagerHandler
import com.midarex.foodak2020.base.viewpager.NavigationPagerActivity
import com.midarex.foodak2020.base.viewpager.PagerFragment
import com.midarex.foodak2020.ui.foodershub.FoodersHubActivity
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.makeGone

import kotlinx.android.synthetic.main.activity_onboarding.*

import org.koin.android.ext.android.inject

class OnboardingFooderActivity : NavigationPagerActivity(R.layout.activity_onboarding) {

    private val eventLogger: EventLogger by inject()

    override fun setupViews() {

        setTranslucentStatusBar()

        // Each page is given only an image; title and message keep their 0 defaults, so
        // OnboardingFragment leaves those text views as the layout defines them.
        val list = arrayListOf<PagerFragment>(
            OnboardingFragment.newInstance(R.drawable.onboarding_screens_fooder_01),
            OnboardingFragment.newInstance(R.drawable.onboarding_screens_fooder_02),
            OnboardingFragment.newInstance(R.drawable.onboarding_screens_fooder_03),
            OnboardingFragment.newInstance(R.drawable.onboarding_screens_fooder_04),
            OnboardingFragment.newInstance(R.drawable.onboarding_screens_fooder_05)
        )

        // make next button gone
        buttonNext.makeGone()

        // Set navigation handler
        handler = NavigatePagerHandler(
            this@OnboardingFooderActivity,
            viewPager,
            fragments = list,
            scrollEnable = true
        )

        // Now attach tab indicator with view pager
        TabLayoutMediator(tabLayoutIndicator, viewPager) { tab, _ ->
            tab.select()
        }.attach()


        // on click handlers
        // skip
        textViewSkip.setOnClickListener {
            redirectToNextPage()
        }

    }

    /**
     * Clears the fooder-specific first-time flag before leaving, then finishes this activity so
     * Back does not return to the onboarding pages.
     */
    private fun redirectToNextPage() {
        // first launch is done
        PreferencesHelper(this@OnboardingFooderActivity).setFirstTimeFooder(false)
        val intent = Intent(this@OnboardingFooderActivity, FoodersHubActivity::class.java)
        startActivity(intent)
        // Android applies this cross-fade only when it is called straight after startActivity or
        // finish, so it must stay in this position.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }
}
