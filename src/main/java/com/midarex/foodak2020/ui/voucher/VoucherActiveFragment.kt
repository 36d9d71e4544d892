/*
 * Lists active vouchers in a two-column grid and handles taps by either attaching a voucher to the
 * cart or navigating to where it can be used. Each cart emission recomputes the cart brand and
 * reloads the list, and so does a pull to refresh. The view model's state events drive the
 * progress bar and error handling. The cart brand decides whether selecting a voucher assigns it.
 */
package com.midarex.foodak2020.ui.voucher

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.voucher.bottomsheet.BrandsListingBottomSheet
import com.midarex.foodak2020.ui.voucher.bottomsheet.adapter.BrandsVoucherListAdapter
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.liveevent.EventObserver
import kotlinx.android.synthetic.main.fragment_vouchers_listing.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class VoucherActiveFragment : BaseFragment(R.layout.fragment_vouchers_listing),
        BrandsVoucherListAdapter.BrandsListInterface {

    private val voucherViewModel: VoucherViewModel by viewModel()
    /**
     * Lazy, so the adapter is built once, on first use in setupViews, with the two tap handlers
     * below.
     */
    private val voucherListAdapter: VoucherListAdapter by lazy {
        VoucherListAdapter(
                ::onVoucherSelected,
                ::onVoucherClick
        )
    }
    private val cartViewModel: CartViewModel by viewModel()
    private var currentBrandIdInCart: Long? = null
    private var brandsListingBottomSheet: BrandsListingBottomSheet? = null

    override fun setupViews(rootView: View) {

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorAccent))
        swipeRefreshLayout.setOnRefreshListener {
            getActiveVoucher()
        }

        voucherViewModel.getVoucherActiveStateLiveData().observe(this, EventObserver {
            handleActiveVoucherState(it)
        })

        cartViewModel.cartLiveData.observe(this) { cart ->
            // Only the cart opens this screen with its brand (VoucherActivity.BRAND_ID): then the
            // vouchers are picked for the cart's brand; from elsewhere they are browsed.
            currentBrandIdInCart = cart?.cartOrder?.brand?.takeIf { activity?.intent?.hasExtra(VoucherActivity.BRAND_ID) == true }
            getActiveVoucher()
        }

        recyclerViewVoucher.run {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = voucherListAdapter
        }

    }

    /**
     * Removes observers from the previous listing LiveData before observing a new one, so repeated
     * loads from refreshes and cart updates do not pile up observers that each submit lists. The
     * brand reaches the adapter before the new list is submitted.
     */
    private fun getActiveVoucher() {
        voucherViewModel.getListVoucherActiveLiveData()?.removeObservers(this)
        voucherListAdapter.setCurrentBrand(currentBrandIdInCart)
        voucherViewModel.getVoucherActiveListing().observe(this) { list ->
            voucherListAdapter.submitList(list)
        }
    }

    private fun handleActiveVoucherState(listState: VoucherActiveState) {
        when (listState.state) {
            AsyncState.Init -> showLoadingListVoucher(false)
            AsyncState.Loading -> {
                showLoadingListVoucher(true)
            }
            is AsyncState.Loaded -> {
                showLoadingListVoucher(false)
            }
            is AsyncState.Failed -> {
                showLoadingListVoucher(false)
                handleError(listState.state.failed)
            }
        }
    }

    private fun showLoadingListVoucher(shouldShow: Boolean) {
        // The progress bar stays hidden during a pull refresh, so only the swipe indicator shows;
        // hiding also ends that refresh indicator.
        progressBar.visibility =
                if (shouldShow && !swipeRefreshLayout.isRefreshing) View.VISIBLE else View.GONE
        if (!shouldShow) {
            if (swipeRefreshLayout.isRefreshing) swipeRefreshLayout.isRefreshing = false
        }
    }

    internal fun onVoucherSelected(voucher: Voucher) {
        // With no cart brand (the screen was not opened from the cart), a selection does nothing;
        // otherwise the callback given to the assignment closes the host activity.
        currentBrandIdInCart?.run {
            cartViewModel.assignVoucherToCart(voucher) {
                activity?.finish()
            }
        }
    }

    internal fun onVoucherClick(voucher: Voucher) {
        // Vouchers for all brands send the user to HomeActivity, flagged to scroll to restaurants,
        // and close this screen. Others go straight to the brand when exactly one is listed. A
        // null, empty or multi-brand list opens the bottom sheet.
        if (voucher.allBrands) {
            val intent = Intent(context, HomeActivity::class.java).apply {
                putExtra("scrollToRestaurants", true)
            }
            startActivity(intent)
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            (activity as BaseActivity).finish()
        } else {
            // voucher_brands list only one element
            // then navigate to brand's activity
            if (voucher.voucherBrands != null && voucher.voucherBrands!!.size == 1)
                redirectToBrand(voucher.voucherBrands!!.first().brand!!)
            else
                openDrawer(voucher)
        }
    }

    /**
     * This is also the BrandsListInterface callback, so a brand picked in the bottom sheet opens
     * the same details screen.
     */
    override fun redirectToBrand(brand: Brand) {
        launchBrandDetailsActivity(brand)
    }

    private fun openDrawer(voucher: Voucher) {
        brandsListingBottomSheet =
                BrandsListingBottomSheet(this@VoucherActiveFragment, voucher).also {
                    it.show(parentFragmentManager, "BrandsListingBottomSheet")
                }
    }
}
