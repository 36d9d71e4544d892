/*
 * Builds the premium items sub-page list. Paged SubPageItem rows come from submitList and
 * buildItemModel. addModels then either shows an empty-state card or builds the full page: the
 * stories row, the item rows or their loaders, and a trailing space. setData stores the latest
 * PremiumPagesStates and requests a rebuild, and all helpers read that stored value. A new paged
 * list is submitted only when the states call for it, and the empty message is fixed.
 */
package com.midarex.foodak2020.ui.premium.subpage.items

import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.landingpage.SubPageItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.premium.holders.EmptyStateModel_
import com.midarex.foodak2020.ui.premium.holders.SpaceModel_
import com.midarex.foodak2020.ui.premium.holders.StoryModel_
import com.midarex.foodak2020.ui.premium.holders.SubPageItemModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.ItemLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.StoryLoaderModel_
import com.midarex.foodak2020.ui.premium.states.PremiumPagesStates

class PremiumItemsSubPageController(
    private val storiesListAdapter: StoriesWithProfileListAdapter,
    private val onSubItemClick: (SubPageItem) -> Unit
) :
    PagedListEpoxyController<SubPageItem>() {

    /**
     * Overwritten by every setData call. setData also compares against its list before the
     * overwrite.
     */
    private var landingPageStates: PremiumPagesStates = PremiumPagesStates()

    /**
     * A null item gets an ItemLoaderModel_ and a real one a clickable SubPageItemModel_. Both use
     * "Item_" plus the position, e.g. "Item_7", so the loader and the loaded row at a position
     * share an id.
     */
    override fun buildItemModel(currentPosition: Int, item: SubPageItem?): EpoxyModel<*> {
        return if (item == null) ItemLoaderModel_()
            .id("Item_$currentPosition")
        else
            SubPageItemModel_()
                .clickListener(onSubItemClick)
                .id("Item_$currentPosition")
                .subpageItem(item)
                .premium(true)
    }

    fun setData(states: PremiumPagesStates) {
        // Resubmits when there is no empty state yet, or when the incoming list is not equal to
        // the stored one. An equal list with a non-null state only triggers the model rebuild.
        if (states.subPageItemsEmptyState == null ||
            states.subPageItemsList != landingPageStates.subPageItemsList
        )
            submitList(states.subPageItemsList)
        // Assigned only after the comparison above, which needs the previous list.
        landingPageStates = states
        requestModelBuild()
    }

    override fun addModels(models: List<EpoxyModel<*>>) {

        // A false result means the empty card was added, and the stories, items and space are all
        // skipped.
        if (handleItemsEmptyState(models)) {
            // stories are shown only when the search query is empty
            val premiumStoriesInitialLoadingState = landingPageStates.subPageItemsEmptyState?.run {
                // A null empty state, bodyQuery or query gives false, so no stories row is added.
                landingPageStates.subPageItemsEmptyState?.bodyQuery?.query?.run {
                    isEmpty()
                } ?: false
            } ?: false

            if (premiumStoriesInitialLoadingState)
                handlePremiumStoryStates()

            handleItemsState(models)

            // Ends every build that did not show the empty card, after the stories and item rows.
            SpaceModel_()
                .id("Space")
                .addTo(this)
        }
    }


    private fun handleItemsState(models: List<EpoxyModel<*>>) {

        // Runs only when no empty card was added, so a Failed state reaching here always has paged
        // items to show.
        when (landingPageStates.subPageItemsEmptyState?.state) {
            // While loading, two span-2 placeholders "Item_Loading0" and "Item_Loading-1" stand in
            // for the paged models. States other than Loaded or Failed add none.
            AsyncState.Init, AsyncState.Loading -> repeat(2) {
                ItemLoaderModel_()
                    .id("Item_Loading${-it}")
                    .spanSize(2)
                    .addTo(this)
            }
            is AsyncState.Loaded, is AsyncState.Failed -> super.addModels(models)
        }

    }

    /**
     * Decides emptiness per state. Failed swaps in the no-connection icon, error and action, and
     * counts as empty only with no paged models. Loaded counts as empty exactly when result is
     * true. Init, Loading and null never count as empty.
     */
    private fun handleItemsEmptyState(models: List<EpoxyModel<*>>): Boolean {
        var isObservedEmpty = false

        EmptyStateModel_()
            .id("EmptyState")
            .emptyIcon(R.drawable.ic_empty_landing_page_premium)
            .emptyMessageRes(R.string.empty_state_message_sub_page_items)
            .also {
                when (val state = landingPageStates.subPageItemsEmptyState?.state) {
                    is AsyncState.Failed -> {

                        it.emptyIcon(R.drawable.ic_no_intenet_connection)
                        it.error(state.failed)
                        it.action(state.action)

                        isObservedEmpty = models.isEmpty()
                    }
                    is AsyncState.Loaded -> {
                        isObservedEmpty = state.result
                    }
                    else -> {
                    }
                }
                // The card is added only when judged empty. The return value is the negation, so
                // the caller builds the rest only when no card was added.
                it.addIf(isObservedEmpty, this)
            }

        return !isObservedEmpty
    }


    /**
     * One span-2 stories row, backed by the adapter passed to the constructor, under the fixed id
     * "Stories".
     */
    private fun handlePremiumStoryStates() {
        StoryModel_()
            .id("Stories")
            .span(2)
            .adapter(storiesListAdapter)
            .addTo(this)
    }

    /**
     * Returns three story loaders, with ids "Story--3", "Story--2" and "Story--1" from the negated
     * numbers.
     */
    private fun createStoryLoadingModel(): ArrayList<EpoxyModel<*>> {
        val loadersList = ArrayList<EpoxyModel<*>>()

        loadersList.add(
            StoryLoaderModel_()
                .id("Story-${-3}")
        )

        loadersList.add(
            StoryLoaderModel_()
                .id("Story-${-2}")
        )

        loadersList.add(
            StoryLoaderModel_()
                .id("Story-${-1}")
        )
        return loadersList
    }
}
