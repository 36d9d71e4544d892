/*
 * Runs the main four-page onboarding: the pages hold only images, NavigatePagerHandler drives the
 * view pager, and a tab indicator follows the position. A page-change callback swaps the next
 * button's label and hides Skip on the last page. The next button advances one page or, on the
 * last page, leaves; Skip leaves from any page. Every button tap logs its action with a value
 * picked by the current page index, and leaving clears the first-time flag and opens
 * FooderUserActivity asking it to go to location setup.
 */
package com.midarex.foodak2020.ui.onboardingscreens

import android.content.Intent
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.viewpager.NavigatePagerHandler
import com.midarex.foodak2020.base.viewpager.NavigationPagerActivity
import com.midarex.foodak2020.base.viewpager.PagerFragment
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.eventlogger.EventLogger.Companion.EVENT_ONBOARDING_VIEWED_VALUES

import kotlinx.android.synthetic.main.activity_onboarding.*

import org.koin.android.ext.android.inject

class OnboardingMainActivity : NavigationPagerActivity(R.layout.activity_onboarding) {

    private val eventLogger: EventLogger by inject()

    override fun setupViews() {

        setTranslucentStatusBar()

        val list = arrayListOf<PagerFragment>(
            OnboardingFragment.newInstance(R.drawable.onboarding_screens_main_01),
            OnboardingFragment.newInstance(R.drawable.onboarding_screens_main_02),
            OnboardingFragment.newInstance(R.drawable.onboarding_screens_main_03),
            OnboardingFragment.newInstance(R.drawable.onboarding_screens_main_04)
        )

        // Set navigation handler
        handler = NavigatePagerHandler(
            this@OnboardingMainActivity,
            viewPager,
            fragments = list,
            scrollEnable = true
        )

        // Now attach tab indicator with view pager
        TabLayoutMediator(tabLayoutIndicator, viewPager) { tab, _ ->
            tab.select()
        }.attach()

        // The handler was assigned just above; its adapter's itemCount, 4 here, sets which
        // position counts as the last page in the checks below.
        val adapter = handler!!.adapter

        // change next button text depending on position of view
        viewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            // Example: with 4 pages, position 3 is last, so the button shows the onboarding8 label
            // and Skip turns INVISIBLE, still taking its layout space; positions 0 to 2 show the
            // common next label and a visible Skip.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // change next button text
                buttonNext.setText(
                    if (position == adapter.itemCount - 1) R.string.onboarding8_button
                    else R.string.common_button_next
                )

                // show / hide skip button
                textViewSkip.visibility = if (position == adapter.itemCount - 1) View.INVISIBLE else View.VISIBLE
            }
        })

        // on click handlers
        // next
        buttonNext.setOnClickListener {
            // currentItem indexes EVENT_ONBOARDING_VIEWED_VALUES, so that list needs an entry for
            // every page position; from page 1 this logs Next with the value at index 1, then
            // moves to page 2.
            if (viewPager.currentItem < adapter.itemCount - 1) {
                eventLogger.logOnBoardingViewed(
                    "Next",
                    EVENT_ONBOARDING_VIEWED_VALUES[viewPager.currentItem]
                )
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                // last page: finish onboarding and redirect to next page
                eventLogger.logOnBoardingViewed(
                    "Get Started",
                    EVENT_ONBOARDING_VIEWED_VALUES[viewPager.currentItem]
                )
                redirectToNextPage()
            }
        }

        // skip
        textViewSkip.setOnClickListener {
            // Skip logs the value for the page the user is on, so the event records where
            // onboarding was left.
            eventLogger.logOnBoardingViewed(
                "Skip",
                EVENT_ONBOARDING_VIEWED_VALUES[viewPager.currentItem]
            )
            redirectToNextPage()
        }

    }

    /**
     * Clears the general first-time flag rather than the fooder one, passes
     * redirect_to_set_location as true to FooderUserActivity, and finishes so Back cannot return
     * to onboarding.
     */
    private fun redirectToNextPage() {
        // first launch is done
        PreferencesHelper(this@OnboardingMainActivity).setFirstTime(false)
        val intent = Intent(this@OnboardingMainActivity, FooderUserActivity::class.java).apply {
            putExtra("redirect_to_set_location", true)
        }
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }
}
