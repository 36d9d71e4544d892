/*
 * Shows inactive vouchers as a paged two-column grid with pull-to-refresh. setupViews sets up the
 * refresh colour and listener, subscribes to the view model's state events and starts observing
 * the listing before it attaches the grid adapter. Each paged list from the view model goes to the
 * adapter. Each state event switches the progress bar and the refresh spinner, and a failure is
 * also passed to handleError.
 */
package com.midarex.foodak2020.ui.voucher

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.EventObserver
import kotlinx.android.synthetic.main.fragment_vouchers_listing.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class VoucherInActiveFragment : BaseFragment(R.layout.fragment_vouchers_listing) {

    private val voucherViewModel by viewModel<VoucherViewModel>()

    private val voucherListAdapter = VoucherInactiveListAdapter()

    override fun setupViews(rootView: View) {

        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(),
                R.color.colorAccent
            )
        )

        swipeRefreshLayout.setOnRefreshListener {
            // Removes this fragment's observers from the listing LiveData before
            // getInActiveVoucher observes again, so a refresh does not pile up observers on it.
            voucherViewModel.listVoucherInActiveLiveData.removeObservers(this)
            getInActiveVoucher()
        }

        // State events only drive the loading indicators, and Failed also reports its error
        // through handleError.
        voucherViewModel.getVoucherInActiveStateLiveData().observe(
            this, EventObserver {
                handleInActiveVoucherState(it)
            }
        )

        getInActiveVoucher()
        recyclerViewVoucher.layoutManager =
            GridLayoutManager(
                requireContext(),
                2
            )
        recyclerViewVoucher.adapter = voucherListAdapter
    }

    private fun getInActiveVoucher() {

        // The fragment is the lifecycle owner, so updates stop when it is destroyed. submitList
        // lets the adapter diff the new paged list against the current one.
        voucherViewModel.getVoucherInActiveListing().observe(this) {
            voucherListAdapter.submitList(it)
        }
    }

    private fun handleInActiveVoucherState(listState: VoucherViewModel.VoucherInActiveState) {
        when (listState.state) {
            AsyncState.Init -> {
                showLoadingList(false)
            }
            AsyncState.Loading -> {
                showLoadingList(true)
            }
            is AsyncState.Loaded -> {
                showLoadingList(false)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)
                handleError(listState.state.failed)
            }
        }
    }

    private fun showLoadingList(shouldShow: Boolean) {
        // The progress animation is only shown when the pull-to-refresh indicator is not already visible
        if (shouldShow) {
            progressBar.visibility = if (!swipeRefreshLayout.isRefreshing) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            progressBar.visibility = View.GONE
        }

        // Init, Loaded and Failed all stop a running pull-to-refresh spinner, so a refresh that
        // fails does not leave it spinning.
        if (!shouldShow) {
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }
}
