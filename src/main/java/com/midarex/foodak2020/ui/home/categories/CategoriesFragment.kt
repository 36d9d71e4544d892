/*
 * Shows the category cards and turns each tap into a logged department-viewed event followed by a
 * move elsewhere. The food card navigates in the navigation graph to the landing page, the premium
 * card hands off to the hosting HomeActivity, and the fooders hub card opens one of two activities
 * chosen by a stored first-time flag. Each handler logs its event before it navigates.
 */
package com.midarex.foodak2020.ui.home.categories

import android.view.View
import androidx.cardview.widget.CardView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.ui.foodershub.FoodersHubActivity
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.onboardingscreens.OnboardingFooderActivity
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.launchActivity
import com.midarex.foodak2020.utils.extensions.navigateSafe
import org.koin.android.ext.android.inject

class CategoriesFragment : BaseFragment(R.layout.fragment_categories) {

    /**
     * Resolved lazily through Koin on first access, which here happens inside the first card tap.
     */
    private val eventLogger: EventLogger by inject()

    /**
     * The cards are looked up through requireView(), so this must run only after the fragment's
     * view exists; rootView is not used.
     */
    override fun setupViews(rootView: View) {
        requireView().findViewById<CardView>(R.id.cardViewCategoryFood).setOnClickListener {
            eventLogger.logDepartmentViewed(EventLogger.EVENT_DEPARTMENT_VIEWED_VALUES[0])
            // Uses the default, so scrollToRestaurants is sent as false.
            navigateSafe(CategoriesFragmentDirections.actionToLandingPageFragment())
        }
        requireView().findViewById<CardView>(R.id.cardViewCategoryPremium).setOnClickListener {
            // The cast requires that the host be a HomeActivity; any other host makes this tap
            // throw ClassCastException.
            eventLogger.logDepartmentViewed(EventLogger.EVENT_DEPARTMENT_VIEWED_VALUES[2])
            (baseActivity() as HomeActivity).redirectToPremiumSubPageActivity()
        }
        requireView().findViewById<CardView>(R.id.cardViewCategoryFoodersHub).setOnClickListener {
            // A new PreferencesHelper is built on each tap, so the first-time flag is read again
            // every time.
            eventLogger.logDepartmentViewed(EventLogger.EVENT_DEPARTMENT_VIEWED_VALUES[3])
            // First-time users see the onboarding flow before the hub
            if(PreferencesHelper(requireContext()).getFirstTimeFooder()) {
                launchActivity<OnboardingFooderActivity>()
            } else {
                launchActivity<FoodersHubActivity>()
            }
        }
    }
}
