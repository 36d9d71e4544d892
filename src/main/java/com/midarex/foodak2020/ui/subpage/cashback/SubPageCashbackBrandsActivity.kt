/*
 * Shows a grid of the brands for one cashback. The intent supplies the title, the banner, the
 * cashback id and the premium flag; the view model loads the brands, and its live data feeds the
 * Epoxy controller. The first load and each pull to refresh both go through fetchData, and a
 * tapped brand opens its brand page.
 */
package com.midarex.foodak2020.ui.subpage.cashback

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.glide.load
import kotlinx.android.synthetic.main.activity_sub_page_cashback_brands.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The brands that give one cashback, opened from a cashback card of the landing or premium pages.
 */
class SubPageCashbackBrandsActivity : BaseActivity(R.layout.activity_sub_page_cashback_brands) {

    private val cashbackViewModel: CashbackViewModel by viewModel()
    /**
     * The controller gets redirectToBrandDetailsPage as a function reference, so the intent is
     * read only when a brand is tapped, not while the field is built.
     */
    private val cashbackBrandsController = CashbackBrandsController(::redirectToBrandDetailsPage)

    override fun setupViews() {
        setToolbar(toolbar, true)
        textViewToolbarTitle.text = intent.getStringExtra(CASHBACK_NAME)
        intent.getStringExtra(CASHBACK_IMAGE)?.let {
            imageViewBanner.load(true, it, placeholder = R.drawable.ic_placeholder_brand_gallery)
        }

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        swipeRefreshLayout.setOnRefreshListener {
            // The spinner is stopped at once rather than tied to the request, so a refresh shows
            // no pull indicator while the brands load.
            swipeRefreshLayout.isRefreshing = false
            fetchData()
        }
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.setController(cashbackBrandsController)

        // Observing before the first fetch means the first result, and each refresh after it,
        // replaces the controller's data.
        cashbackViewModel.liveData.observe(this) { cashbackBrandsController.setData(it) }
        fetchData()
    }

    private fun fetchData() {
        // A missing CASHBACK_ID requests cashback 0.
        cashbackViewModel.getCashBackBrands(intent.getLongExtra(CASHBACK_ID, 0))
    }

    /**
     * A card of the premium landing opens its brands on the premium brand screen.
     */
    private fun redirectToBrandDetailsPage(brand: Brand) {
        // Without the IS_PREMIUM extra the brand opens on the regular brand screen.
        launchBrandDetailsActivity(brand, isPremium = intent.getBooleanExtra(IS_PREMIUM, false))
    }

    companion object {
        const val CASHBACK_NAME = "CASHBACK_NAME"
        const val CASHBACK_IMAGE = "CASHBACK_IMAGE"
        const val CASHBACK_ID = "CASHBACK_ID"
        const val IS_PREMIUM = "IS_PREMIUM"
    }
}
