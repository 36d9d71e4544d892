/*
 * Shows the wallet balance and a list of wallet entries, with pull-to-refresh. setupViews observes
 * two state streams from WalletViewModel. The list state, delivered as events, drives the progress
 * bar and the refresh spinner. The details state sets the balance text or reports an error. The
 * listing itself is observed through getWallet, which runs once at setup and again on every
 * refresh.
 */
package com.midarex.foodak2020.ui.wallet

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.EventObserver
import kotlinx.android.synthetic.main.activity_wallet.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class WalletActivity : BaseActivity(R.layout.activity_wallet) {

	private val walletViewModel: WalletViewModel by viewModel()

	private val walletListAdapter = WalletListAdapter()

	override fun setupViews() {
		window.statusBarColor = ContextCompat.getColor(this, R.color.colorAccent)

		swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
		swipeRefreshLayout.setOnRefreshListener {
			// This drops the activity's observers from listLiveData before getWallet observes the
			// listing again, so observers from earlier loads stop receiving updates.
			walletViewModel.listLiveData.removeObservers(this)
			getWallet()
			walletViewModel.getWalletDetails()
		}

		walletViewModel.getStateLiveData().observe(this, EventObserver { handleWalletState(it) })
		walletViewModel.walletDetailsStateLiveData.observe(this) { walletDetailsState ->
			handleWalletDetailsState(
				walletDetailsState
			)
		}

		// The first load runs once during setup; the refresh listener repeats the same two calls.
		getWallet()
		walletViewModel.getWalletDetails()

		recyclerViewWallet.apply {
			layoutManager = LinearLayoutManager(context)
			adapter = walletListAdapter
		}

		textViewToolbarTitle.setText(R.string.wallet_text)
		setToolbar(toolbar, true)
	}

	private fun getWallet() {
		// Each call adds a lifecycle-bound observer that hands every emitted list to the adapter.
		walletViewModel.getWalletListing().observe(this) {
			walletListAdapter.submitList(it)
		}
	}

	private fun handleWalletState(listState: WalletState) {
		when (val state = listState.state) {
			AsyncState.Init -> showLoadingList(false)
			AsyncState.Loading -> showLoadingList(true)
			is AsyncState.Loaded -> showLoadingList(false)
			is AsyncState.Failed -> {
				showLoadingList(false)
				handleError(state.failed, state.action)
			}
		}
	}

	private fun handleWalletDetailsState(walletDetailsState: WalletViewModel.WalletDetailsState) {
		// Init and Loading are ignored, so the balance keeps its previous text until a result or
		// failure arrives.
		when (val state = walletDetailsState.state) {
			is AsyncState.Loaded ->
				textViewWalletBalance.text = state.result.walletAmount.toString()
			is AsyncState.Failed ->
				handleError(state.failed, state.action)
		}
	}

	private fun showLoadingList(shouldShow: Boolean) {
		// During a pull-to-refresh, Loading gives shouldShow true and isRefreshing true, so the
		// bar stays hidden and only one indicator shows. When loading ends, the spinner is
		// stopped.
		progressBar.isVisible = shouldShow && !swipeRefreshLayout.isRefreshing
		if (!shouldShow && swipeRefreshLayout.isRefreshing) {
			swipeRefreshLayout.isRefreshing = false
		}
	}

}
