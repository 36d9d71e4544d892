/*
 * Hosts a two-page premium screen with restaurant and retail pages, a floating cart and an
 * order-tracking button. setupViews wires everything once: the cart LiveData drives the floating
 * cart, and the announcement LiveData drives the tracking button. onResume requests the
 * announcement again each time the screen returns, so the tracking button is recomputed from fresh
 * data. Back presses go to the visible page's fragment before the default handling.
 */
package com.midarex.foodak2020.ui.premium

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import cn.jzvd.Jzvd
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.base.viewpager.ViewPagerAdapter
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.floating.FloatingCartHandler
import com.midarex.foodak2020.ui.landingpage.LandingPageViewModel
import com.midarex.foodak2020.ui.order.OrdersListActivity
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PremiumLandingPageActivity :
    BaseActivity(R.layout.activity_premium_landing_page) {

    /**
     * Both view models are created lazily, on first use inside setupViews or a lifecycle callback.
     */
    private val cartViewModel by lazy { getViewModel<CartViewModel>() }
    private val landingPageViewModel by lazy { getViewModel<LandingPageViewModel>() }
    private val eventLogger: EventLogger by inject()

    private lateinit var viewPagerAdapter: ViewPagerAdapter

    override fun setupViews() {
        eventLogger.logPageViewed(
            "template_viewed",
            EventLogger.EVENT_PAGED_VIEWED_PROPERTY_TEMPLATE_VIEWED_VALUES[1]
        )
        // The cart handler is kept only by the observer closure below, which passes it every cart
        // update.
        val fabCartHandler = FloatingCartHandler(findViewById(R.id.constraintLayoutCart))

        // Registering the widget lets it follow this activity's lifecycle before the tracking
        // button calls it.
        lifecycle.addObserver(orderTrackingWidget)

        cartViewModel.cartLiveData.observe(this, Observer {
            fabCartHandler.updateView(it?.cartOrder, it?.voucher, it?.cashback)
            // An order whose item list is empty is cleared. A null cart or a null order is only
            // passed to the handler.
            if (it?.cartOrder != null && it.cartOrder!!.items.isEmpty()) cartViewModel.clearCart()
        })

        landingPageViewModel.announcementStateLiveData.observe(this, Observer {
            // The when has no else branch, so any state other than Loaded or Failed leaves the
            // screen as it is. A null inProgress list becomes empty, which hides the tracking
            // button.
            when (val state = it.state) {
                is AsyncState.Loaded -> handleOrderTracking(state.result.inProgress ?: arrayListOf())
                is AsyncState.Failed -> handleError(state.failed)
            }
        })

        setToolbar(findViewById(R.id.toolbar), true)

        val fragmentList: ArrayList<BaseFragment> = arrayListOf(
            PremiumLandingPageRestaurantsFragment(),
            PremiumLandingPageRetailFragment()
        )

        // Swiping is disabled, so pages change only through the tabs.
        findViewById<ViewPager2>(R.id.viewPagerPremium).isUserInputEnabled = false

        viewPagerAdapter = ViewPagerAdapter(fragmentList, this)
        findViewById<ViewPager2>(R.id.viewPagerPremium).adapter = viewPagerAdapter

        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabLayoutPremium),
            findViewById<ViewPager2>(R.id.viewPagerPremium),
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                tab.text = if (position == 0)
                    getString(R.string.premium_tab_restaurants)
                else
                    getString(R.string.premium_tab_retail)
                // Each tab is selected as the mediator configures it.
                tab.select()
            }
        ).attach()

        // One params object is mutated and reassigned on every offset change instead of being
        // re-created.
        val params =
            findViewById<TabLayout>(R.id.tabLayoutPremium).layoutParams as ViewGroup.MarginLayoutParams

        // Shift the tabs to the start when the collapsing toolbar is nearly collapsed, reset otherwise
        findViewById<AppBarLayout>(R.id.appbarLayout).addOnOffsetChangedListener { _, offset ->
            params.marginStart =
                if (findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).height + offset < ViewCompat.getMinimumHeight(
                        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
                    ) * 2
                )
                    // The offset is 0 when the bar is fully expanded and grows negative as it
                    // collapses. For example, with a height of 400 and a minimum height of 100, an
                    // offset of -250 leaves 150, which is below 200, so the margin becomes 150 px.
                    // An offset of -100 leaves 300, so the margin is 0.
                    150
                else
                    0
            // Reassigning layoutParams requests a new layout, so the changed margin is applied.
            findViewById<TabLayout>(R.id.tabLayoutPremium).layoutParams = params
        }

    }

    private fun handleOrderTracking(orders: List<Long>) {
        // The button appears only while the cart card is GONE, so it never shows together with the
        // cart.
        if (orders.isNotEmpty() && findViewById<CardView>(R.id.cartView).visibility == View.GONE) {
            findViewById<FloatingActionButton>(R.id.fabOrderTracking).visibility = View.VISIBLE
            // The listener captures the list from this emission and is replaced on the next one.
            findViewById<FloatingActionButton>(R.id.fabOrderTracking).setOnClickListener {
                if (orders.size == 1) {
                    // A single order opens its details through the widget. Two or more open the
                    // orders list with a fade transition.
                    orderTrackingWidget.getOrderDetails(orders[0])
                } else {
                    startActivity(Intent(this, OrdersListActivity::class.java))
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        } else {
            findViewById<FloatingActionButton>(R.id.fabOrderTracking).visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos() //stop media player
    }

    override fun onResume() {
        super.onResume()
        landingPageViewModel.getAnnouncement()
    }

    override fun onBackPressed() {
        // The pager index is used to look up the adapter's fragment list, so the list order must
        // match the tab order set in setupViews.
        val currPagerFragment =
            viewPagerAdapter.fragments[findViewById<ViewPager2>(R.id.viewPagerPremium).currentItem] as BaseFragment

        //fall back to the default behaviour unless the fragment handles the back press itself
        if (!currPagerFragment.enableBackClickOverride || !currPagerFragment.onBackPressed()) {
            super.onBackPressed()
        }
    }
}
