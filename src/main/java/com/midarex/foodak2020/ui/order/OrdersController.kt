/*
 * Builds the Epoxy models for the orders history list from a paged list of previous orders plus an
 * OrdersState. setData submits the paged list and stores the state; the paging base turns each
 * page item into a model through buildItemModel and passes them all to addModels. addModels shows
 * either the empty or error state, or the in-progress orders, a sticky previous-orders header, the
 * filtered previous orders, loading placeholders and a trailing space. The filter is kept in one
 * mutable header that updatePreviousTypeFilter cycles before rebuilding.
 */
package com.midarex.foodak2020.ui.order

import android.view.View
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.airbnb.epoxy.stickyheader.StickyHeaderCallbacks
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.models.order.StoryPostStatus
import com.midarex.foodak2020.ui.AsyncState.Failed
import com.midarex.foodak2020.ui.AsyncState.Init
import com.midarex.foodak2020.ui.AsyncState.Loaded
import com.midarex.foodak2020.ui.AsyncState.Loading
import com.midarex.foodak2020.ui.order.models.OrderHeader
import com.midarex.foodak2020.ui.order.models.OrderHeaderModel_
import com.midarex.foodak2020.ui.order.models.OrderListingModel_
import com.midarex.foodak2020.ui.order.models.OrderLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.EmptyStateModel_
import com.midarex.foodak2020.ui.premium.holders.SpaceModel_
import com.midarex.foodak2020.utils.ResourceProvider

class OrdersController(
    private val ordersClickListener: OrderClickListener,
    private val resourceProvider: ResourceProvider,
    private val addPost: Boolean
) : PagedListEpoxyController<OrderDetails>(), StickyHeaderCallbacks {
    /**
     * Shared, mutated header whose filterOrderStatus drives both its button label and which
     * previous orders are shown.
     */
    private val currentPreviousOrderHeader =
        OrderHeader(
            resourceProvider.getString(R.string.history_previous_orders_label),
            0,
            resourceProvider.getString(R.string.history_all_orders_filter_button)
        )

    init {
        // With addPost the list starts filtered to POST_IT orders, labelled as unposted.
        if (addPost) {
            currentPreviousOrderHeader.filterOrderStatus = StoryPostStatus.POST_IT
            currentPreviousOrderHeader.buttonFilter =
                resourceProvider.getString(R.string.history_unposted_order_filter_button)
        }
    }

    /**
     * Both the in-progress and previous-orders headers stick, since each is an OrderHeaderModel_.
     */
    override fun isStickyHeader(position: Int) =
        adapter.getModelAtPosition(position) is OrderHeaderModel_

    /**
     * A null item is a page not loaded yet, so it gets a loader model under the same
     * position-based id.
     */
    override fun buildItemModel(currentPosition: Int, item: OrderDetails?): EpoxyModel<*> =
        item?.let {
            OrderListingModel_()
                .clickListener(ordersClickListener)
                .id("Order$currentPosition")
                .orderDetails(it)
        } ?: OrderLoaderModel_().id("Order$currentPosition")

    private var orderStates: OrdersState = OrdersState()

    /**
     * Cycles the filter from all to POST_IT to POSTED and back to all; any other status also moves
     * to POST_IT.
     */
    fun updatePreviousTypeFilter() {
        val status: StoryPostStatus? =
            when (currentPreviousOrderHeader.filterOrderStatus) {
                StoryPostStatus.POST_IT -> StoryPostStatus.POSTED
                StoryPostStatus.POSTED -> null
                else -> StoryPostStatus.POST_IT
            }
        currentPreviousOrderHeader.filterOrderStatus = status
        currentPreviousOrderHeader.buttonFilter = resourceProvider.getString(
            when (status) {
                StoryPostStatus.POST_IT -> R.string.history_unposted_order_filter_button
                StoryPostStatus.POSTED -> R.string.history_posted_order_filter_button
                else -> R.string.history_all_orders_filter_button
            }
        )
        // Rebuilding reruns the filter in handlePreviousOrders with the new status.
        requestModelBuild()
    }

    /**
     * The explicit rebuild makes sure the new orderStates reaches addModels, not only the new
     * list.
     */
    fun setData(states: OrdersState) {
        submitList(states.previousOrders)
        orderStates = states
        requestModelBuild()
    }

    override fun addModels(models: List<EpoxyModel<*>>) {
        // The rest of the list is built only when no empty-state model was added.
        if (handleOrdersEmptyState(models)) {
            handleOrdersState(models)
            SpaceModel_().id("Space").spanSize(2).addTo(this)
        }
    }

    /**
     * Returns false when the empty-state model was added. Loaded uses its Boolean result directly
     * as the empty flag. Failed shows the error only when there are no previous or current orders.
     * Init and Loading never show it.
     */
    private fun handleOrdersEmptyState(previousOrders: List<EpoxyModel<*>>): Boolean {
        /*
         Setup EmptyState
         */
        val ordersState = orderStates.ordersState

        var emptyState = false
        val emptyStateModel = EmptyStateModel_()
            .id("EmptyState")
            .emptyIcon(R.drawable.ic_empty_history)
            .emptyMessageRes(R.string.empty_state_message_history)

        when (ordersState) {
            is Loaded -> emptyState = ordersState.result
            is Failed -> {
                emptyStateModel.emptyIcon(R.drawable.ic_no_intenet_connection)
                emptyStateModel.error(ordersState.failed)
                emptyStateModel.action(ordersState.action)
                emptyState =
                    (previousOrders.isEmpty() && orderStates.currentOrders.isEmpty())
            }
        }

        // A Failed state that still has orders adds nothing here, so the existing orders stay
        // visible.
        emptyStateModel.addIf(emptyState, this)

        return !emptyState
    }

    private fun handleOrdersState(previousOrders: List<EpoxyModel<*>>) {

        // With addPost, in-progress orders are left out entirely.
        if (!addPost) {
            handleCurrentOrders()
        }

        handlePreviousOrders(previousOrders)

        /*
        Setup Loading State
         */
        val state = orderStates.ordersState
        // Placeholders appear only while loading and with nothing to show. Example: state Loading,
        // no previous models and no current orders gives two loaders.
        if ((state == Init || state == Loading) &&
            previousOrders.isEmpty() &&
            (addPost || orderStates.currentOrders.isEmpty())
        ) {
            // The range 0 downTo -1 yields 0 and -1, giving ids Order_Loading0 and
            // Order_Loading-1.
            for (i in 0 downTo -1) {
                OrderLoaderModel_()
                    .id("Order_Loading$i")
                    .addTo(this)
            }
        }
    }

    private fun handlePreviousOrders(previousOrders: List<EpoxyModel<*>>) {
        /*
        Setup Previous Orders
         */
        if (previousOrders.isNotEmpty()) {
            OrderHeaderModel_()
                .clickListener(ordersClickListener)
                .id("Previous_Orders_Header")
                .orderHeader(currentPreviousOrderHeader.copy())
                .addTo(this)
        }

        if (currentPreviousOrderHeader.filterOrderStatus != null) {
            // Loader placeholders are kept; listings must match the active filter
            super.addModels(previousOrders.filter {
                val orderListingModel = it as? OrderListingModel_
                orderListingModel == null ||
                        orderListingModel.orderDetails().storyPostStatus ==
                        currentPreviousOrderHeader.filterOrderStatus
            })
        } else {
            // With no filter (all orders), every previous-order model, loaders included, is added
            // unchanged.
            super.addModels(previousOrders)
        }
    }

    private fun handleCurrentOrders() {
        /*
        Setup Current Orders
         */
        if (orderStates.currentOrders.isNotEmpty()) {
            OrderHeaderModel_()
                .clickListener(ordersClickListener)
                .id("Current_Orders_Header")
                .orderHeader(
                    OrderHeader(
                        resourceProvider.getString(R.string.history_in_progress_label),
                        View.GONE
                    )
                )
                .addTo(this)

            // Ids use the list index, so they are distinct from the position-based "Order" ids of
            // the paged items.
            orderStates.currentOrders.forEachIndexed { index, orderDetails ->
                OrderListingModel_()
                    .clickListener(ordersClickListener)
                    .id("Current_Order$index")
                    .orderDetails(orderDetails)
                    .addTo(this)
            }
        }
    }

}
