/*
 * Shows the user's saved cards in a refreshable list and lets them delete one. setupViews wires
 * the toolbar, swipe-to-refresh and RecyclerView, subscribes to the view model's card-list and
 * delete-card LiveData, then requests the first load. Each state update is routed to a handler
 * that switches the shimmer placeholder, the pull-to-refresh spinner, the empty-state view and a
 * progress dialog. A successful delete triggers a fresh getCards call, so the list is always
 * rebuilt from the view model rather than edited locally.
 */
package com.midarex.foodak2020.ui.card

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.card.Card
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.uihandler.EmptyStateHandler
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardsActivity : BaseActivity(R.layout.activity_list) {

    private val cardViewModel: CardViewModel by viewModel()
    /**
     * Created on the first request to show it and kept for reuse, so later delete operations use
     * the same dialog instance.
     */
    private var loadingDialog: ProgressDialog? = null
    private val emptyStateHandler by lazy {
        EmptyStateHandler(
            R.string.empty_state_message_cards,
            R.drawable.ic_no_saved_card_yet,
            findViewById<TextView>(R.id.textViewEmptyState)
        )
    }

    /**
     * Row deletion goes through onRowDeleted, so the adapter never removes items itself.
     */
    private val cardsListAdapter =
        CardsHomeListAdapter(::onRowDeleted)

    private val listLoaderHandler by lazy { ListLoaderHandler(arrayListOf(findViewById<ShimmerFrameLayout>(R.id.shimmerLayout))) }


    /**
     * The lambda passed to DeleteCardDialog is the only place deleteCard is called, with the
     * tapped card's id.
     */
    fun onRowDeleted(card: Card) {
        DeleteCardDialog(this) { cardViewModel.deleteCard(card.id) }
    }

    override fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolbar(toolbar, true)

        findViewById<TextView>(R.id.textViewToolbarTitle).setText(R.string.home_menu_cards_title)

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )
        // A pull refresh reuses the same getCards path, so its result arrives through
        // handleCardsState like the first load.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            cardViewModel.getCards()
        }
        findViewById<LinearLayout>(R.id.linearLayoutNotificationLoading).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = cardsListAdapter
        }
        // Both observers are tied to this activity's lifecycle and are registered before the first
        // getCards call below.
        cardViewModel.cardStateLiveData.observe(this) { handleCardsState(it) }
        cardViewModel.deleteCardStateLiveData.observe(this) { handleDeleteCardState(it) }

        cardViewModel.getCards()

    }

    private fun handleCardsState(cardsState: CardState) {
        when (cardsState.state) {
            AsyncState.Init -> {
                showLoadingList(false)
                emptyStateHandler.showEmptyList(false)
            }
            AsyncState.Loading -> {
                showLoadingList(true)
                emptyStateHandler.showEmptyList(false)

            }
            is AsyncState.Loaded -> {
                showLoadingList(false)
                // A successful load with zero cards shows the empty-state view, while any cards
                // hide it.
                emptyStateHandler.showEmptyList(cardsState.state.result.isEmpty())
                cardsListAdapter.submitList(cardsState.state.result)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)
                // The empty-state view is only shown on failure when nothing is listed yet, so a
                // failed refresh keeps the previously loaded cards visible.
                emptyStateHandler.showEmptyList(
                    cardsListAdapter.itemCount == 0,
                    cardsState.state.failed
                )
                handleError(cardsState.state.failed)
            }
        }
    }


    private fun handleDeleteCardState(deleteCardState: DeleteCardState) {
        when (deleteCardState.state) {
            AsyncState.Init -> {
                showLoading(false)
            }
            AsyncState.Loading -> {
                showLoading(true)
            }

            is AsyncState.Loaded -> {
                showLoading(false)
                cardViewModel.getCards()
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(deleteCardState.state.failed)
            }
        }
    }

    private fun showLoading(shouldShow: Boolean) {
        // When a dialog already exists, a true call shows it again and a false call dismisses it.
        // A false call before any dialog exists does nothing.
        if (shouldShow && loadingDialog == null) {
            loadingDialog = ProgressDialog(this)
        } else if (shouldShow) {
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }


    // The shimmer placeholder is only shown for an initial load of an empty list, not during pull-to-refresh
    private fun showLoadingList(shouldShow: Boolean) {
        listLoaderHandler.showLoading(
            shouldShow && !findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing && cardsListAdapter.itemCount == 0)
        // Every non-loading card state passes false here, which also stops a running
        // pull-to-refresh spinner.
        if (!shouldShow && findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }
}
