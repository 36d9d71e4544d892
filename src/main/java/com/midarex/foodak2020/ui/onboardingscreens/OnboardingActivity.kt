/*
 * Runs a seven-page onboarding pager. NavigatePagerHandler wraps the ViewPager2, and its adapter
 * supplies the page count for the last-page checks. A page callback relabels the button and hides
 * Skip on the final page. Next moves forward one page until the last one, where it, like Skip,
 * logs an event and calls redirectToNextPage. That method clears the first-time flag and opens
 * FooderUserActivity. Each log indexes EVENT_ONBOARDING_VIEWED_VALUES by the current page.
 */
package com.midarex.foodak2020.ui.onboardingscreens

import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.viewpager.NavigatePagerHandler
import com.midarex.foodak2020.base.viewpager.NavigationPagerActivity
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import kotlinx.android.synthetic.main.activity_onboarding.*
import org.koin.android.ext.android.inject

class OnboardingActivity : NavigationPagerActivity(R.layout.activity_onboarding) {

  /**
   * Resolved lazily through Koin on first use.
   */
  private val eventLogger: EventLogger by inject()

  override fun setupViews() {
    // The order in this array is the display order, and its length becomes adapter.itemCount.
    val pages = arrayOf(
      OnboardingFragment.newInstance(
        R.drawable.foodak_on_boarding_screens_illustration_01,
        R.string.onboarding1_title,
        R.string.onboarding1_message
      ),
      OnboardingFragment.newInstance(
        R.drawable.foodak_on_boarding_screens_illustration_02,
        R.string.onboarding2_title,
        R.string.onboarding2_message
      ),
      OnboardingFragment.newInstance(
        R.drawable.foodak_on_boarding_screens_illustration_03,
        R.string.onboarding3_title,
        R.string.onboarding3_message
      ),
      OnboardingFragment.newInstance(
        R.drawable.foodak_on_boarding_screens_illustration_04,
        R.string.onboarding4_title,
        R.string.onboarding4_message
      ),
      OnboardingFragment.newInstance(
        R.drawable.foodak_on_boarding_screens_illustration_05,
        R.string.onboarding5_title,
        R.string.onboarding5_message
      ),
      OnboardingFragment.newInstance(
        R.drawable.foodak_on_boarding_screens_illustration_06,
        R.string.onboarding6_title,
        R.string.onboarding6_message
      ),
      OnboardingFragment.newInstance(
        R.drawable.foodak_on_boarding_screens_illustration_07,
        R.string.onboarding7_title,
        R.string.onboarding7_message
      )
    )

    // This must be assigned before the handler!! dereference below.
    handler = NavigatePagerHandler(
      this,
      viewPager, ArrayList(pages.toList()),
      scrollEnable = true
    )

    // The mediator builds one indicator tab per adapter item and calls select on each tab as it is
    // configured.
    TabLayoutMediator(tabLayoutIndicator, viewPager) { tab, _ ->
      tab.select()
    }.attach()

    val adapter = handler!!.adapter

    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // With seven pages, itemCount is 7. Position 6 shows onboarding8_button, and positions 0
        // to 5 show common_button_next.
        buttonNext.setText(if (position == adapter.itemCount - 1) R.string.onboarding8_button else R.string.common_button_next)
        // INVISIBLE rather than GONE keeps Skip's layout space reserved.
        textViewSkip.visibility =
          if (position == adapter.itemCount - 1) View.INVISIBLE else View.VISIBLE
      }
    })

    buttonNext.setOnClickListener {
      // The log comes before the move, so the value is for the page being left. For example, at
      // page 3 it logs "Next" with VALUES[3] and then moves to 4. At page 6 it logs "Get Started"
      // and leaves.
      if (viewPager.currentItem < adapter.itemCount - 1) {
        eventLogger.logOnBoardingViewed(
          "Next",
          EventLogger.EVENT_ONBOARDING_VIEWED_VALUES[viewPager.currentItem]
        )
        viewPager.currentItem = viewPager.currentItem + 1
      } else {
        eventLogger.logOnBoardingViewed(
          "Get Started",
          EventLogger.EVENT_ONBOARDING_VIEWED_VALUES[viewPager.currentItem]
        )
        redirectToNextPage()
      }
    }

    // Logs the page the user skipped from, then leaves.
    textViewSkip.setOnClickListener {
      eventLogger.logOnBoardingViewed(
        "Skip",
        EventLogger.EVENT_ONBOARDING_VIEWED_VALUES[viewPager.currentItem]
      )
      redirectToNextPage()
    }
  }

  private fun redirectToNextPage() {
    // The flag is cleared before starting the next activity, so the onboarding screens are not
    // shown again.
    PreferencesHelper(this).setFirstTime(false)
    val intent = Intent(this, FooderUserActivity::class.java)
    intent.putExtra("redirect_to_set_location", true)
    startActivity(intent, null)
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    // finish removes onboarding from the back stack, so Back does not return to it.
    finish()
  }
}
