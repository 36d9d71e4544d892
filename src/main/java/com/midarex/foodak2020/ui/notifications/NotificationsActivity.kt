/*
 * Shows notifications as a paged list with pull-to-refresh, a shimmer loader and an empty-state
 * message. setupViews wires the toolbar, the refresh gesture and the list, then subscribes to the
 * view model's state events and to its paged list; refreshing drops the old list observers and
 * subscribes again. Each state event drives the loader, the empty state and error handling, while
 * taps hand an order id to the order tracking widget, which is registered to follow the activity
 * lifecycle.
 */
package com.midarex.foodak2020.ui.notifications

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.uihandler.EmptyStateHandler
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler

import kotlinx.android.synthetic.main.activity_list.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationsActivity : BaseActivity(R.layout.activity_list) {
    private val notificationsViewModel by viewModel<NotificationsViewModel>()
    /**
     * Tapping a notification passes its order id to the order tracking widget.
     */
    private val notificationListAdapter = NotificationListAdapter {
        orderTrackingWidget.getOrderDetails(it)
    }
    private val emptyStateHandler: EmptyStateHandler by lazy {
        EmptyStateHandler(R.string.empty_state_message_notifications,
            R.drawable.ic_empty_notification, textViewEmptyState)
    }
    private val listLoaderHandler: ListLoaderHandler by lazy {
        ListLoaderHandler(arrayListOf(shimmerLayout))
    }

    override fun setupViews() {
        setToolbar(toolbar, true)
        textViewToolbarTitle.setText(R.string.home_menu_notifications_title)
        linearLayoutNotificationLoading.visibility = View.VISIBLE
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this,
            R.color.colorAccent))
        swipeRefreshLayout.setOnRefreshListener {
            // getNotifications adds another observer on each call, so the earlier ones are removed
            // first; otherwise every refresh would stack one more observer submitting lists to the
            // adapter.
            notificationsViewModel.listLiveData.removeObservers(this)
            getNotifications()
        }
        notificationsViewModel.stateLiveData.observe(this, EventObserver {
            handleNotificationsState(it)
        })

        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = notificationListAdapter
        }
        lifecycle.addObserver(orderTrackingWidget)
        getNotifications()
    }

    private fun getNotifications() {
        notificationsViewModel.getNotificationsLiveData().observe(this, {
            notificationListAdapter.submitList(it)
        })
    }

    private fun handleNotificationsState(listState: NotificationsState) {
        when (listState.state) {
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
                // The Loaded result is passed straight to the empty-state handler as its show
                // flag.
                emptyStateHandler.showEmptyList(listState.state.result)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)
                // On failure the empty state is shown only when the adapter holds no rows, so a
                // list that is already on screen stays visible.
                emptyStateHandler.showEmptyList(
                    notificationListAdapter.itemCount == 0, listState.state.failed)
                handleError(listState.state.failed, listState.state.action)
            }
        }
    }

    private fun showLoadingList(shouldShow: Boolean) {
        // While a pull-to-refresh is running, its own spinner serves as the indicator and the
        // shimmer stays hidden; for example, Loading during a refresh calls showLoading(false).
        listLoaderHandler.showLoading(shouldShow && !swipeRefreshLayout.isRefreshing)
        // Any state other than Loading ends the refresh spinner.
        if (!shouldShow && swipeRefreshLayout.isRefreshing)
            swipeRefreshLayout.isRefreshing = false
    }
}
