/*
 * Builds an Epoxy list of sub-page items from a paged list, driven by the current
 * LandingPagesStates. setData stores the states, may resubmit the paged list and requests a
 * rebuild. Epoxy then calls buildItemModel for each position and passes the results to addModels.
 * addModels shows either a lone empty-state model, or an optional stories row, then the items (or
 * two loaders) and a trailing space.
 */
package com.midarex.foodak2020.ui.subpage.items

import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.landingpage.SubPageItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.landingpage.LandingPagesStates
import com.midarex.foodak2020.ui.premium.holders.EmptyStateModel_
import com.midarex.foodak2020.ui.premium.holders.SpaceModel_
import com.midarex.foodak2020.ui.premium.holders.StoryModel_
import com.midarex.foodak2020.ui.premium.holders.SubPageItemModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.ItemLoaderModel_

class SubPageItemsController(
    private val onSubItemClick: (SubPageItem) -> Unit,
    private val storiesListAdapter: StoriesWithProfileListAdapter
) : PagedListEpoxyController<SubPageItem>() {

    /**
     * States from the last setData call, read during every build; a default instance until the
     * first call.
     */
    private var landingPageStates = LandingPagesStates()

    override fun buildItemModel(currentPosition: Int, item: SubPageItem?): EpoxyModel<*> {
        // A null item is a paged slot that has not loaded yet. The loader and the loaded item
        // share the id Item_<position>, so the loader is replaced in place when data arrives.
        return when (item) {
            null -> ItemLoaderModel_()
                .id("Item_$currentPosition")

            else -> SubPageItemModel_()
                .clickListener(onSubItemClick)
                .id("Item_$currentPosition")
                .subpageItem(item)
        }
    }


    fun setData(states: LandingPagesStates) {
        // Resubmit the list unless an empty state is present and the list is unchanged.
        if (states.subPageItemsEmptyState == null || states.subPageItemsList != landingPageStates.subPageItemsList) {
            submitList(states.subPageItemsList)
        }

        landingPageStates = states
        requestModelBuild()
    }


    override fun addModels(models: List<EpoxyModel<*>>) {
        if (handleItemsEmptyState(models)) {
            // Stories are added only for an empty query string; a null empty state or a null query
            // skips them.
            if (landingPageStates.subPageItemsEmptyState?.bodyQuery?.query?.isEmpty() == true) {
                handleStoryStates()
            }

            handleItemsState(models)
            SpaceModel_()
                .id("Space")
                .addTo(this)
        }
    }

    private fun handleItemsState(models: List<EpoxyModel<*>>) {
        when (landingPageStates.subPageItemsEmptyState?.state) {
            AsyncState.Init, AsyncState.Loading -> {
                // Adds two loaders with span size 2 and ids Item_Loading0 and Item_Loading-1. A
                // null state adds nothing here, not even the paged models.
                for (position in 0 until 2) {
                    ItemLoaderModel_()
                        .id("Item_Loading${-position}")
                        .spanSize(2)
                        .addTo(this)
                }
            }

            is AsyncState.Loaded, is AsyncState.Failed -> {
                super.addModels(models)
            }

            else -> {}
        }
    }

    private fun handleItemsEmptyState(models: List<EpoxyModel<*>>): Boolean {
        val emptyStateModel = EmptyStateModel_()
            .id("EmptyState")
            .emptyIcon(R.drawable.ic_empty_landing_page)
            .emptyMessageRes(R.string.empty_state_message_sub_page_items)

        // Loaded carries the flag directly in result. Failed swaps in the offline icon, error and
        // action, but shows the model only when there are no paged models: a failure with three
        // items loaded yields false, so the items stay.
        val showEmptyState = when (val state = landingPageStates.subPageItemsEmptyState?.state) {
            is AsyncState.Loaded -> state.result
            is AsyncState.Failed -> {
                emptyStateModel
                    .emptyIcon(R.drawable.ic_no_intenet_connection)
                    .error(state.failed)
                    .action(state.action)
                models.isEmpty()
            }

            else -> false
        }

        emptyStateModel
            .addIf(showEmptyState, this)

        return showEmptyState.not()
    }

    private fun handleStoryStates() {
        StoryModel_()
            .id("Stories")
            .adapter(storiesListAdapter)
            .addTo(this)
    }
}
