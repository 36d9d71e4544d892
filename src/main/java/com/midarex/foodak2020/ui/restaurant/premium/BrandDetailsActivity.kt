/*
 * Shows one brand's premium page: a collapsing header with logo, banner, stories and opening
 * status, and a searchable menu list with category tabs, cart actions and cashback. The page first
 * draws any Brand passed in the intent, then asks RestaurantViewModel for the brand and redraws
 * from the Loaded state through setupRestaurantViews. That method fills the branch details, builds
 * the tabs in loadCategories and then the list in setUpAdapter. Tab selection and list scrolling
 * drive each other, and the shared userScrolling flag keeps each from re-triggering the other.
 * Cart live data sets the floating cart, the cashback area and whether adding an item first asks
 * to clear another brand's cart.
 */
package com.midarex.foodak2020.ui.restaurant.premium

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Branch
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.Cashback
import com.midarex.foodak2020.models.brand.CashbackRuleRanges
import com.midarex.foodak2020.models.brand.GalleryItem
import com.midarex.foodak2020.models.brand.MenuCategory
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.brandmedia.RestaurantStoryGalleryActivity
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.floating.FloatingCartHandler
import com.midarex.foodak2020.ui.cashback.CashbackWidget
import com.midarex.foodak2020.ui.favourite.FavouriteState
import com.midarex.foodak2020.ui.favourite.FavouriteViewModel
import com.midarex.foodak2020.ui.favourite.FavouritingViewModel
import com.midarex.foodak2020.ui.order.history.FilledCartDialog
import com.midarex.foodak2020.ui.restaurant.BrandState
import com.midarex.foodak2020.ui.restaurant.FavouriteLoaderView
import com.midarex.foodak2020.ui.restaurant.RecyclerViewOverlapDecoration
import com.midarex.foodak2020.ui.restaurant.RestaurantStoryViewAdapter
import com.midarex.foodak2020.ui.restaurant.RestaurantViewModel
import com.midarex.foodak2020.ui.restaurant.premium.carousel.MenuController
import com.midarex.foodak2020.utils.OpeningHoursManager
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.formatDecimal
import com.midarex.foodak2020.utils.extensions.formatted
import com.midarex.foodak2020.utils.extensions.hide
import com.midarex.foodak2020.utils.extensions.px
import com.midarex.foodak2020.utils.extensions.show
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.extensions.toDurationText
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.preload
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import kotlinx.android.synthetic.main.activity_restaurant_premium.*
import org.joda.time.DateTime
import org.joda.time.Duration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.abs

class BrandDetailsActivity : BaseActivity(R.layout.activity_restaurant_premium),
    MenuItemClickListener {

    private val eventLogger: EventLogger by inject()
    private val restaurantViewModel: RestaurantViewModel by viewModel()
    private val favouritesViewModel: FavouriteViewModel by viewModel()
    val cartViewModel: CartViewModel by viewModel()
    /**
     * Lazy because loadingLayout is a synthetic view lookup, which can only find the view after
     * BaseActivity has set the layout.
     */
    private val listLoaderHandler by lazy {
        ListLoaderHandler(arrayListOf(loadingLayout))
    }
    /**
     * Set at the start of setupViews, before any brand is drawn, because setupRestaurantViews
     * reads and sets the heart state through it.
     */
    private lateinit var favouriteLoaderView: FavouriteLoaderView
    /**
     * Assigned in loadBranchDetails. setRestaurantBannerStatus reads it, so it must run after
     * loadBranchDetails for the same branch.
     */
    private lateinit var openingHoursManager: OpeningHoursManager
    private val menuAdapter = MenuController(this)
    /**
     * The full, unfiltered menu of the current branch, replaced in setUpAdapter. The search filter
     * and the clear button rebuild the list from it.
     */
    private var menuCategories: List<MenuCategory> = mutableListOf()
    /**
     * What the list shows now: the full menu, or a copy with each category's items narrowed to the
     * search text. The menu-mode toggle re-renders from it.
     */
    private var queryResult = mutableListOf<MenuCategory>()
    private var messageDialog: MessageDialog? = null
    /**
     * True while the user drags the list, and briefly while the first tab is picked in code. The
     * tab listener does nothing while it is true.
     */
    private var userScrolling = false
    var currentBrandId = 0L
    /**
     * The brand of the cart's current order, or null when the cart has no order.
     * checkIfNewRestaurant compares it with currentBrandId.
     */
    private var currentBrandIdInCart: Long? = null
    var currentBranchId = 0L
    /**
     * Cashback rules of the loaded brand, cleared and refilled on each Loaded state, and read by
     * handleCashback.
     */
    private val cashbackRules = arrayListOf<CashbackRuleRanges>()
    var currentCashback:Cashback? = null
    /** The brand this page shows: the one it was started with, then the one it loaded. */
    private var currentBrand: Brand? = null
    /** The search watcher added by setUpAdapter, replaced on each call. */
    private var searchLogWatcher: TextWatcher? = null


    override fun setupViews() {
        favouriteLoaderView =
            FavouriteLoaderView(findViewById(R.id.lottieViewHeart))

        // These flags make the status bar transparent and let content draw behind it.
        // setUpToolbarHeights then pushes the toolbars down by the status bar height.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        setUpToolbarHeights()
        setUpCollapsingToolbar()

        // A Brand passed by the caller is drawn at once, so the page has content before the
        // request below returns.
        val brand = intent.getParcelableExtra<Brand>(RESTAURANT)
        brand?.let {
            setupRestaurantViews(brand)
        }


        // Focusing the search box collapses the header, which leaves room for the results.
        editTextSearch.setOnFocusChangeListener { v, hasFocus -> if (hasFocus) appbarLayout.setExpanded(false, true) }

        editTextSearch.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val currentQuery = editTextSearch.text.toString().length
                // The clear button shows only while the box holds text.
                if (currentQuery > 0){
                    imageViewClear.visibility = View.VISIBLE
                }else{
                    imageViewClear.visibility = View.GONE
                }
                if (s.toString().isNotEmpty()){
                    // Matching ignores case and checks whether the item name contains the text.
                    // Categories stay in the list even when none of their items match. Items
                    // without a name never match.
                    queryResult = menuCategories.map { it.copy(
                        items = it.items?.filter { item -> return@filter item.name?.toLowerCase()?.contains(s.toString().toLowerCase()) == true }
                    ) }.toMutableList()
                }else{
                    // An emptied box restores the whole menu.
                    queryResult = menuCategories.toMutableList()
                }
                menuAdapter.setData(queryResult, buttonMenuMode.isChecked, 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        imageViewClear.setOnClickListener {
            // Emptying the text also fires the watcher above, which resets queryResult to the full
            // menu.
            editTextSearch.setText("")
            menuAdapter.setData(menuCategories.toMutableList(), buttonMenuMode.isChecked, 0)
        }

        // EventObserver passes each brand state to handleBrandsState.
        restaurantViewModel.restaurantStateLiveData.observe(
            this,
            EventObserver(::handleBrandsState)
        )
        // Without a Brand extra the brand id comes from BRAND_ID (deep links), else 0. The branch
        // id is passed only when the extra is a Long, and null otherwise.
        restaurantViewModel.getBrandById(intent.getParcelableExtra<Brand>(RESTAURANT)?.id ?: intent.getLongExtra(BRAND_ID, 0),
            intent.extras?.get(BRANCH_ID) as? Long)


        // Results of the heart tap come back here, and handFavouriteAction flips the heart once
        // the request has loaded.
        favouritesViewModel.favouriteActionStateLiveData.observe(
            this,
            EventObserver(::handFavouriteAction)
        )

        // Switching menu mode redraws the current results, filtered or not, in the other layout.
        buttonMenuMode.setOnCheckedChangeListener { buttonView, isChecked ->
            menuAdapter.setData(queryResult, isChecked, 0)
        }
    }

    /**
     * Set the heights of the toolbars in the collapsing toolbar layout on to the status bar height
     * */
    private fun setUpToolbarHeights() {
        // Each call adds the status bar height again to both toolbars' height and top padding, so
        // this runs once, from setupViews. Because the window lays out under the status bar, the
        // extra space keeps the toolbar content below it.
        val layoutParams = toolbarDetails.layoutParams
        layoutParams.height += getStatusBarHeight()
        toolbarDetails.layoutParams = layoutParams
        val layoutParamsToolbar = toolbar.layoutParams
        layoutParamsToolbar.height += getStatusBarHeight()
        toolbar.layoutParams = layoutParamsToolbar
        toolbar.setPaddingRelative(
            0,
            toolbar.paddingTop + getStatusBarHeight(),
            0,
            0
        )
        toolbarDetails.setPaddingRelative(
            0,
            toolbarDetails.paddingTop + getStatusBarHeight(),
            0,
            0
        )
    }

    /**
     * Set the offset listener on the app bar layout
     * The header sections and the banner fade out during the first tenth of the collapse,
     * while the brand image shrinks and moves towards the end until half of the collapse
     * */
    private fun setUpCollapsingToolbar() {
        appbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            val scrollRatio = abs(i.toFloat() / appBarLayout.totalScrollRange)
            if (scrollRatio <= 0.1) {
                // Alpha falls linearly over the first tenth. For example, a ratio of 0.05 gives 1
                // - 0.5 = 0.5.
                view1stSection.alpha = 1 - (10 * scrollRatio)
                view2ndSection.alpha = 1 - (10 * scrollRatio)
                view3rdSection.alpha = 1 - (10 * scrollRatio)
                textViewBanner.alpha = 1 - (10 * scrollRatio)
            } else if (view1stSection.alpha != 0f) {
                view1stSection.alpha = 0f
                view2ndSection.alpha = 0f
                view3rdSection.alpha = 0f
                textViewBanner.alpha = 0f
            }

            val sizeS = 25.px()
            val sizeL = 50.px()
            val marginS = 16.px()
            val marginL = 40.px()
            val params = imageViewBrand.layoutParams as ConstraintLayout.LayoutParams
            if (scrollRatio <= 0.5f) {
                // The logo shrinks from 75dp (25 + 50) at ratio 0 to 25dp at ratio 0.5. At 0.25 it
                // is 25 + 0.5 × 50 = 50dp, and its start margin is 16 + 40 × 0.5 = 36dp.
                params.height = (sizeS + ((1 - (scrollRatio * 2)) * sizeL)).toInt()
                params.width = (sizeS + ((1 - (scrollRatio * 2)) * sizeL)).toInt()
                params.marginStart = (marginS + (marginL * (scrollRatio * 2))).toInt()
            } else {
                // From half collapsed onward, the logo stays at its smallest size and largest
                // margin (56dp).
                params.height = sizeS
                params.width = sizeS
                params.marginStart = marginS + marginL
            }

            imageViewBrand.layoutParams = params
        })
        setToolbar(toolbar, true)

    }

    /**
     * Get the status bar height
     * @return Int
     * */
    private fun getStatusBarHeight(): Int {
        var result = 0
        // Looks up the platform's status bar dimension by name. If the resource is not found the
        // height is 0, and the toolbars get no extra space.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result

    }

    private fun handleBrandsState(brandState: BrandState) {
        when (val state = brandState.state) {
            AsyncState.Init -> listLoaderHandler.showLoading(false)
            AsyncState.Loading -> listLoaderHandler.showLoading(true)
            is AsyncState.Loaded -> {
                listLoaderHandler.showLoading(false)
                val brand = state.result
                // The loaded brand redraws the same views the intent brand filled. Each section
                // guards its own height changes, so drawing twice is allowed.
                setupRestaurantViews(brand)
                cashbackRules.clear()
                // A brand without cashback clears the rules, which hides the cashback area in
                // handleCashback.
                cashbackRules.addAll(state.result.cashback?.cashbackRuleRanges ?: arrayListOf())
                handleCashback()
            }
            is AsyncState.Failed -> {
                listLoaderHandler.showLoading(false)
                // This failure message means the brand does not operate. The dialog's action
                // closes the page instead of offering a retry.
                if (state.failed.message == "no_brand_available") {
                    MessageDialog(
                        this,
                        message = getString(R.string.restaurant_details_status_deosnt_operate),
                        action = {
                            supportFinishAfterTransition()
                        })
                } else
                    handleError(state.failed, state.action)
            }
        }
    }

    private fun handleCashback(){
        // The cashback widget shows only when rules exist and the floating cart is not visible, so
        // the two never show together.
        if (cashbackRules.isNotEmpty() && cartView.visibility != View.VISIBLE){
            constraintLayoutCashback.show()
            CashbackWidget(
                cashbackRules,
                constraintLayoutCashback
            )
        }else{
            constraintLayoutCashback.hide()
        }
        val layoutParamsSpace = viewSpace.layoutParams
        // The spacer at the bottom of the list is 100dp when the voucher row is visible, else
        // 50dp.
        layoutParamsSpace.height = if (constraintLayoutVoucher.visibility == View.VISIBLE) 100.px() else 50.px()
        viewSpace.layoutParams = layoutParamsSpace
        // The spacer shows when the cashback area or the cart is visible and hides when neither
        // is. The visibility checks skip redundant calls.
        if ((constraintLayoutCashback.visibility == View.VISIBLE || cartView.visibility == View.VISIBLE) && viewSpace.visibility != View.VISIBLE){
            viewSpace.show()
        }else if (constraintLayoutCashback.visibility != View.VISIBLE && cartView.visibility != View.VISIBLE){
            viewSpace.hide()
        }
    }

    private fun handFavouriteAction(favouriteState: FavouriteState) {
        when (val state = favouriteState.state) {
            AsyncState.Init -> showLoadingFavourite(false)
            AsyncState.Loading -> showLoadingFavourite(true)
            is AsyncState.Loaded -> {
                showLoadingFavourite(false)
                // The request was sent with the opposite of the current state, so a successful
                // result flips the heart to match it.
                favouriteLoaderView.favourite(!favouriteLoaderView.favourited)
            }
            is AsyncState.Failed -> {
                showLoadingFavourite(false)
                handleError(state.failed, state.action)
            }
        }
    }


    private fun showLoadingFavourite(shouldShow: Boolean) {
        progressBarHeart.isVisible = shouldShow
        // An empty click listener makes the spinner clickable, so it takes the taps made on it
        // while it is visible.
        progressBarHeart.setOnClickListener { }
    }

    private fun setupStoriesViews(brand: Brand){
        currentBrandId = brand.id
        // A brand without a nearest branch or without stories gets an empty list, which hides the
        // stories section below.
        val customerImages = brand.nearestBranch?.branchStories?.customerImages ?: arrayListOf()
        val customersNumber = brand.nearestBranch?.branchStories?.moreCustomers
        recyclerViewStories.setHasFixedSize(true)
        // The overlap decoration is added only once, because this method can run for both the
        // intent brand and the loaded brand.
        if (recyclerViewStories.itemDecorationCount == 0) {
            recyclerViewStories.addItemDecoration(RecyclerViewOverlapDecoration())
        }
        val linearLayoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // In right-to-left layouts the horizontal list is reversed and starts from the end.
            linearLayoutManager.reverseLayout = true
            linearLayoutManager.stackFromEnd = true
        }

        recyclerViewStories.layoutManager = linearLayoutManager
        val size = 75.px()
        val params = collapsingToolbarLayout.layoutParams
        // The header grows by 75dp only when the section goes from hidden to shown, and shrinks
        // only when it goes from shown to hidden. Repeated calls therefore never change the height
        // twice.
        if (customerImages.isNotEmpty() && view3rdSection.visibility != View.VISIBLE){
            params.height += size
            view3rdSection.visibility =  View.VISIBLE
            collapsingToolbarLayout.layoutParams = params
            recyclerViewStories.adapter = RestaurantStoryViewAdapter(this, customerImages)
            // The "more" label shows whenever the count is not exactly 0.
            if (customersNumber != 0){
                textViewMore.visibility = View.VISIBLE
                textViewMore.text = getString(R.string.more_stories_text, customersNumber.toString())
            }else{
                textViewMore.visibility = View.GONE
            }
        }else if (customerImages.isEmpty() && view3rdSection.visibility != View.GONE){
            params.height -= size
            view3rdSection.visibility =  View.GONE
            collapsingToolbarLayout.layoutParams = params
        }

    }

    private fun setupRestaurantViews(brand: Brand) {
        setupStoriesViews(brand)
        currentBrand = brand
        currentBrandId = brand.id
        currentCashback = brand.cashback
        textViewToolbarTitle.text = brand.name
        setUpMenuViewPager(brand.defaultPicture, brand.gallery ?: arrayListOf(), brand.name?:"", brand.isRetail?:false)
        imageViewBrand.load(
            true,
            brand.logo ?: "",
            10,
            onFailed = {  imageViewBrand.setImageResource(R.drawable.ic_placeholder_brand) },
            placeholder = R.drawable.ic_placeholder_brand
        )
        imageViewBrand.setOnClickListener {
            imageViewBrand.setFullscreenExpand(arrayListOf(brand.logo?:""))
        }
        textViewKitchen.text = brand.cuisineName
        // loadBranchDetails sets openingHoursManager, so it must come before
        // setRestaurantBannerStatus, which reads it. Both are skipped when the brand has no
        // nearest branch.
        brand.nearestBranch?.let { loadBranchDetails(it) }
        brand.nearestBranch?.let {
            setRestaurantBannerStatus(it, brand.isDeliveryZone)
        }
        // Shows the rate formatted as a percentage, followed by the review count in the localized
        // reviews text.
        textViewReviews.text =
            "${brand.rate.formatDecimal()}% ${getString(
                R.string.restaurant_details_text_reviews,
                "${brand.rateCount}"
            )}"
        favouriteLoaderView.setInitial(brand.isFavorite)
        // The request asks for the opposite of the heart's current state. handFavouriteAction
        // flips the heart when it succeeds.
        lottieViewHeart.setOnClickListener {
            favouritesViewModel.addFavourite(
                FavouritingViewModel(
                    it,
                    brand.id,
                    !favouriteLoaderView.favourited
                ),
                brand.name ?: ""
            )
        }

        val handler = FloatingCartHandler(constraintLayoutCart)
        // Old observers are removed first, so a second call does not leave two observers each
        // updating the floating cart.
        cartViewModel.cartLiveData.removeObservers(this)
        cartViewModel.cartLiveData.observe(
            this,
            Observer { cart ->
                menuAdapter.setCartItems(cart?.cartOrder?.items ?: arrayListOf())
                handler.updateView(cart?.cartOrder, cart?.voucher, cart?.cashback)
                // This keeps the cart's brand up to date for checkIfNewRestaurant, and then
                // re-checks cashback against the cart's visibility.
                currentBrandIdInCart = cart?.cartOrder?.brand
                handleCashback()
            }
        )


        brand.featuredPromoCode?.let{promo->
            constraintLayoutPromoCode.visibility = View.VISIBLE
            // A "flat" promo is shown as currency. Any other type is shown as the number followed
            // by " %".
            textViewPromoCodeDiscount.text = getString(R.string.restaurant_promo_code_discount, if (promo.promoCodeType == "flat") promo.promoCodeValue.toCurrency(getString(R.string.common_text_currency)) else "${promo.promoCodeValue} %")
            textViewPromoCodeName.text = promo.promoCodeId
        }?: run {
            constraintLayoutPromoCode.visibility = View.GONE
        }

    }

    /**
     * Loads the header banner, makes a tap expand it to full screen, and makes both media buttons
     * open the gallery page with this brand's gallery items.
     */
    private fun setUpMenuViewPager(defaultImage: String?, galleryItems: List<GalleryItem>, brandName: String, isRetail: Boolean) {
        imageViewBanner.load(
            true,
            defaultImage ?: "",
            null,
            onFailed = { imageViewBanner.setImageResource(R.drawable.ic_placeholder_brand_gallery) },
            placeholder = R.drawable.ic_placeholder_brand_gallery
        )
        imageViewBanner.setOnClickListener {
            imageViewBanner.setFullscreenExpand(arrayListOf(defaultImage ?: ""))
        }
        val onClickListener = View.OnClickListener {
            val galleryIntent = Intent(this, RestaurantStoryGalleryActivity::class.java)
            galleryIntent.apply {
                putParcelableArrayListExtra(RestaurantStoryGalleryActivity.GALLERY_ITEMS, ArrayList(galleryItems))
                putExtra(RestaurantStoryGalleryActivity.BRAND_NAME, brandName)
                // currentBrandId is read when the button is tapped, not when the listener is
                // built.
                putExtra(RestaurantStoryGalleryActivity.BRAND_ID, currentBrandId)
                putExtra(RestaurantStoryGalleryActivity.IS_RETAIL, isRetail)
            }
            startActivity(galleryIntent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        buttonMedia.setOnClickListener(onClickListener)
        buttonViewStories.setOnClickListener(onClickListener)
    }

    private fun loadBranchDetails(branch: Branch) {
        openingHoursManager =
            OpeningHoursManager(branch.openingHours)
        currentBranchId = branch.id
        // A missing minimum charge shows "-". Otherwise the currency text is placed inside the
        // minimum-order string.
        textViewMinOrder.text = branch.minimumCharge?.toCurrency(getString(R.string.common_text_currency))?.let {
            getString(R.string.restaurant_details_text_min_order, it)
        } ?: "-"

        textViewOpeningHours.text = openingHoursManager.getOpeningHoursString()
        textViewDeliveryFee.text =
            branch.deliveryFees?.toCurrency(getString(R.string.common_text_currency)) ?: "-"
        textViewDeliveryTime.text = branch.deliveryTime?.toDurationText(this) ?: "-"

        // A branch without a menu keeps the tabs and list it had before.
        branch.menu?.let { loadCategories(it) }
    }


    private fun setRestaurantBannerStatus(branch: Branch, isDeliveryZone: Boolean) {
        var statusBanner: String? = null
        val closesToday = openingHoursManager.getTimeTillClose()
        // Any dialog from an earlier call is dismissed first, so repeated calls do not stack
        // dialogs.
        messageDialog?.dismiss()
        // A time till close of zero or less counts as closed. The banner then says when the branch
        // next opens.
        if (closesToday <= 0) {
            val nextTimeStamp = openingHoursManager.getNextTimeStamp().dateTime
            val today = DateTime.now()
            // standardDays counts whole 24-hour spans. If the next opening is 30 hours away, the
            // count is 1 and the banner shows the weekday and time. If it is 5 hours away, the
            // count is 0 and only the time is shown.
            val dayCount = Duration(today, nextTimeStamp).standardDays
            if (dayCount > 0) {
                statusBanner = getString(
                    R.string.restaurant_details_status_closed_day,
                    "${nextTimeStamp.formatted("EEE")}",
                    "${nextTimeStamp.formatted("h:mm aa")}"
                )
            } else {
                statusBanner = if (nextTimeStamp.isAfterNow) {
                    getString(
                        R.string.restaurant_details_status_closed,
                        "${nextTimeStamp.formatted("h:mm aa")}"
                    )
                }else ""
            }
        } else if (!isDeliveryZone) {
            when (branch.type){
                OrderType.TAKEAWAY -> {
                    messageDialog = MessageDialog(this, message = getString(R.string.restaurant_details_status_no_zone_takeaway))
                    statusBanner = getString(R.string.restaurant_details_status_no_zone_takeaway)
                }
                OrderType.DELIVERY_AND_TAKEAWAY -> {
                    messageDialog = MessageDialog(this, message = getString(R.string.restaurant_details_status_no_zone_delivery_takeaway))
                    statusBanner = getString(R.string.restaurant_details_status_no_zone_takeaway)
                }
                else -> {
                    messageDialog = MessageDialog(this, message = getString(R.string.restaurant_details_status_no_zone_delivery))
                    statusBanner = getString(R.string.restaurant_details_status_no_zone_delivery)
                }
            }
        } else if (branch.statusOnApp == "busy") {
            statusBanner = getString(R.string.restaurant_details_status_busy)
        } else if (branch.statusOnApp == "pending") {
            statusBanner = getString(R.string.restaurant_details_status_pending)
        } else if (closesToday in 1..59) {
            statusBanner = getString(R.string.restaurant_details_status_closes_soon, "${closesToday}")
        }
        val size = 43.px()
        val params = collapsingToolbarLayout.layoutParams
        // The header grows or shrinks by 43dp only when the banner's visibility actually changes,
        // the same guard used for the stories section.
        if (statusBanner != null && textViewBanner.visibility != View.VISIBLE){
            params.height += size
            textViewBanner.visibility = View.VISIBLE
            collapsingToolbarLayout.layoutParams = params
        }else if (statusBanner == null && textViewBanner.visibility != View.GONE){
            params.height -= size
            textViewBanner.visibility = View.GONE
            collapsingToolbarLayout.layoutParams = params
        }
        textViewBanner.text = statusBanner
    }


    private fun loadCategories(categories: List<MenuCategory>) {
        var scrollIndex = -1
        var currentCategoryScrollIndex = -1
        val items = mutableListOf<MenuItem>()
        // Old tab listeners are removed before the tabs are cleared, so clearing does not fire
        // selection callbacks into a list being rebuilt.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()
        categories.forEachIndexed { j, category ->
            val tab = tabLayout.newTab()
            tab.text = category.name
            // The tag holds the category, which the tab listener in setUpAdapter reads to find
            // where to scroll.
            tab.tag = category
            tabLayout.addTab(tab)
            category.items?.forEachIndexed { i, item ->
                item.header = category
                // When an item matches the ITEM_ID extra, this records its index within its
                // category and the category's index. If several items match, the last one wins,
                // and with no match both stay -1.
                if (item.id == intent.getLongExtra(ITEM_ID, -1L)) {
                    scrollIndex = i
                    currentCategoryScrollIndex = j
                }
                // Item images are fetched ahead of time at a reduced size, so the list draws them
                // sooner.
                this@BrandDetailsActivity.preload(
                    true,
                    item.image?:"",
                    20,
                    resize = 300
                )
                items.add(item)
            }

        }
        // Selects the first tab; userScrolling keeps the tab listener from scrolling the list
        Handler(Looper.getMainLooper()).postDelayed({
            userScrolling = true
            if (tabLayout.childCount > 0) {
                tabLayout.getTabAt(0)?.select()
            }
            userScrolling = false
        }, 100)
        // The list is built right away, while the first tab is picked 100ms later.
        setUpAdapter(categories, scrollIndex, currentCategoryScrollIndex)
    }


    private fun setUpAdapter(
        categories: List<MenuCategory>,
        currentItemIndex: Int = -1,
        currentCategoryItemIndex: Int = -1
    ) {
        // Old scroll listeners are removed, because this method runs once for each loaded menu.
        recyclerView.clearOnScrollListeners()
        val scrollLayoutManager = SmoothScrollLinearLayoutManager(this)
        menuCategories = categories
        queryResult = categories.toMutableList()
        recyclerView.apply {
            itemAnimator = null
            layoutManager = scrollLayoutManager

        }
        // Sets a global factory, so every Epoxy carousel built after this snaps with a
        // LinearSnapHelper.
        Carousel.setDefaultGlobalSnapHelperFactory(object : Carousel.SnapHelperFactory() {
            override fun buildSnapHelper(context: Context?): SnapHelper = LinearSnapHelper()
        })
        recyclerView.setController(menuAdapter)
        val itemId = intent.getLongExtra(ITEM_ID, -1L)
        var itemIndex = 0
        // Searches every category for the ITEM_ID item. itemIndex takes its index within its
        // category, and setData below receives it.
        menuCategories.forEachIndexed { i, menuCategory ->
            menuCategory.items?.forEachIndexed { index, menuItem ->
                if (menuItem.id == itemId) {
                    itemIndex = index
                    Log.d("scrollIndex: ", "$i")
                    Log.d("scrollIndex: ", "${menuCategories.size}")
                    // After 400ms the header collapses and the list jumps to the item's category.
                    // Category 0 maps to position 0, and category i to i × 2 + 1; for example,
                    // category 2 maps to position 5.
                    Handler(Looper.getMainLooper()).postDelayed({
                        appbarLayout.setExpanded(false, true)
                        recyclerView.scrollToPosition(
                            if (i == -1) 0 else if (i == 0) 0 else (i * 2) + 1
                        )
                        // Moves the tab indicator to the same category without firing tab
                        // selection.
                        tabLayout.setScrollPosition(i, 0f, true, true)
                    },400)
                }
            }
        }

        menuAdapter.setData(menuCategories.toMutableList(), buttonMenuMode.isChecked, itemIndex)
        // An immediate jump to twice the category index, from loadCategories; for example,
        // category 3 maps to position 6. The delayed jump above then replaces it.
        if (currentCategoryItemIndex != -1)
            recyclerView.scrollToPosition(currentCategoryItemIndex * 2)


        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Dragging sets userScrolling and an idle list clears it. onScrolled only
                    // syncs the tabs while it is set.
                    RecyclerView.SCROLL_STATE_IDLE -> userScrolling = false
                    RecyclerView.SCROLL_STATE_DRAGGING -> userScrolling = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!userScrolling) return
                // menuAdapter.category is compared with this list's categories. A category that is
                // not found leaves the tab as it is.
                val indexOf = categories.indexOf(menuAdapter.category)
                if (indexOf != -1 && indexOf != tabLayout.selectedTabPosition) {
                    // Selecting the tab here while userScrolling is true makes onTabSelected
                    // return early, so the list is not scrolled back.
                    tabLayout.getTabAt(indexOf)?.select()
                }
            }
        })
        val epoxyVisibilityTracker = EpoxyVisibilityTracker()
        epoxyVisibilityTracker.attach(recyclerView)
        // The previous watcher from this method is removed, so only one search-logging watcher is
        // attached at a time.
        searchLogWatcher?.let { editTextSearch.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each text change returns the list to the top and logs the current text as a
                // search.
                recyclerView.scrollToPosition(0)
                restaurantViewModel.logSearchEvent(editTextSearch.text.toString())
            }

        }
        searchLogWatcher = watcher
        editTextSearch.addTextChangedListener(watcher)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Tapping the current tab scrolls to its category again.
                onTabSelected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val category = tab?.tag as? MenuCategory
                category?.let {
                    // Taps are ignored while the user is dragging the list or while loadCategories
                    // picks the first tab.
                    if (userScrolling) return
                    appbarLayout.setExpanded(false, true)
                    userScrolling = false
                    val itemPosition = categories.indexOfFirst {
                        it == category
                    }
                    var scrollIndex = 0
                    // In vertical mode the target is the items of all earlier categories plus one
                    // row per earlier category. For example, with 3 and 4 items before the third
                    // tab, it is 3 + 4 + 2 = 9.
                    for (j in 0 until itemPosition) {
                        val categoryIn = categories[j]
                        scrollIndex += categoryIn.items?.size ?: 0
                    }
                    if (menuAdapter.isHorizontal) {
                        // In horizontal mode the target is twice the category index, so the third
                        // tab maps to 4.
                        scrollIndex = itemPosition * 2
                    } else {
                        scrollIndex += itemPosition
                    }
                    // The first tab, or a category not in the list, always scrolls to the top.
                    if (itemPosition == -1 || itemPosition == 0) {
                        scrollIndex = 0
                    }

                    if (buttonMenuMode.isChecked) {
                        // When the target is at or past the last visible row, it moves one row
                        // further before jumping.
                        if (scrollIndex - scrollLayoutManager.findLastVisibleItemPosition() >= 0) {
                            scrollIndex += 1
                        }
                        recyclerView.scrollToPosition(scrollIndex)
                    }else{
                        val diff = scrollIndex - scrollLayoutManager.findLastVisibleItemPosition()
                        // A far target is first jumped near, so the smooth scroll covers only a
                        // few rows. For example, target 20 with last visible 5 gives diff 15, a
                        // jump to 18, then a smooth scroll to 20.
                        if (abs(diff) > 2 && diff > 0){
                            recyclerView.scrollToPosition(scrollIndex - 2)
                        }else if (abs(diff) > 3 && diff < 0){
                            recyclerView.scrollToPosition(scrollIndex + 3)
                        }
                        recyclerView.smoothScrollToPosition(scrollIndex)
                    }

                    // The tab tap is logged with entry 5 of the possible-action values.
                    eventLogger.logRestaurantPossibleActions(EventLogger.EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES[5])
                }
            }
        })

    }

    companion object{
        /**
         * Intent extra keys. RESTAURANT carries a whole Brand, BRAND_ID a bare id, ITEM_ID an item
         * to scroll to, and BRANCH_ID a branch passed only as a Long.
         */
        const val RESTAURANT = "restaurant"
        const val BRAND_ID = "brand_id"
        const val ITEM_ID = "item_id"
        const val BRANCH_ID = "branch_id"
    }

    override fun onShowMoreClick(item: MenuItem) {
        // Shows the item's name and description in a dialog and logs entry 4 of the
        // possible-action values.
        MessageDialog(this, title = item.name, message = item.description)
        eventLogger.logRestaurantPossibleActions(EventLogger.EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES[4])
    }

    override fun onBoxCustomizeClick(item: MenuItem, itemInCart: Boolean) {
        val callback: (() -> Unit) = {
            startActivity(Intent(this, ItemDetailsActivity::class.java).apply {
                putExtra(ItemDetailsActivity.MENU_ITEM, item)
                putExtra(ItemDetailsActivity.RESTAURANT, currentBrand)
                putExtra(ItemDetailsActivity.ITEM_IN_CART, itemInCart)
                putExtra(ItemDetailsActivity.BRANCH_ID, currentBranchId)
            })
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

        }
        checkIfNewRestaurant(callback)
    }

    override fun onCustomizeClick(item: MenuItem, itemInCart: Boolean) {

        val callback: (() -> Unit) = {
            startActivity(Intent(this, ItemDetailsActivity::class.java).apply {
                putExtra(ItemDetailsActivity.MENU_ITEM, item)
                putExtra(ItemDetailsActivity.RESTAURANT, currentBrand)
                putExtra(ItemDetailsActivity.ITEM_IN_CART, itemInCart)
                putExtra(ItemDetailsActivity.BRANCH_ID, currentBranchId)
            })
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        checkIfNewRestaurant(callback)
    }


    override fun onAddToCartClick(item: MenuItem, removeItem: Boolean, cartItem: OrderItem?) {
        val callback: (() -> Unit) = {
            if (removeItem){
                // Removing passes the cart line given by the menu, which may be null.
                cartViewModel.removeItem(cartItem)
            }else {
                // One more of the item; the cart adds it to an equal line. The copy leaves out the
                // item's category (its header).
                cartViewModel.addOrUpdateItem(OrderItem(item.id, 1, item.price, item.customizable, item.copy()),
                    currentBrandId, currentBranchId, currentCashback) {}
            }

        }
        checkIfNewRestaurant(callback)
    }

    private fun checkIfNewRestaurant(action: () -> Unit){
        // If the cart holds another brand's order, the dialog asks first. On confirm, the cart is
        // cleared and then the action runs. With an empty cart or the same brand, the action runs
        // at once.
        if (currentBrandIdInCart != null && currentBrandId != currentBrandIdInCart){
            FilledCartDialog(this) {
                cartViewModel.clearCart()
                action()
            }
        }else{
            action()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CartActivity.CART_ACTIVITY && data != null){
            // -1.0 means the extra was missing, and then the fee text is left as it is.
            val deliveryFeeResult = data.getDoubleExtra("new_delivery_fees", -1.0)
            if (deliveryFeeResult != -1.0){
                textViewDeliveryFee.text = deliveryFeeResult.toCurrency(getString(R.string.common_text_currency))
            }
        }
    }

}
