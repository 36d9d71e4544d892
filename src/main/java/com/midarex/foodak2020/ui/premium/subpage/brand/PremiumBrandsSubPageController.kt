/*
 * Builds the premium brands sub-page list. Paged brands arrive through submitList and
 * buildItemModel, and addModels wraps them with an empty-state card, a stories row, loaders and a
 * trailing space. setData stores the latest PremiumPagesStates and then requests a rebuild, and
 * every helper reads that stored value during the build. In each build the empty-state check runs
 * first. When it adds the card, nothing else is added; otherwise the stories row, then the brands
 * or their loaders, then the space follow in that order.
 */
package com.midarex.foodak2020.ui.premium.subpage.brand

import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.premium.holders.BrandModel_
import com.midarex.foodak2020.ui.premium.holders.EmptyStateModel_
import com.midarex.foodak2020.ui.premium.holders.SpaceModel_
import com.midarex.foodak2020.ui.premium.holders.StoryModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.BrandLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.StoryLoaderModel_
import com.midarex.foodak2020.ui.premium.states.PremiumPagesStates

class PremiumBrandsSubPageController(
    private val storiesListAdapter: StoriesWithProfileListAdapter,
    private val onBrandClick: (Brand, String) -> Unit
) :
    PagedListEpoxyController<Brand>() {

    /**
     * Replaced whole by each setData call. Until the first call, builds read a default
     * PremiumPagesStates.
     */
    private var landingPageStates: PremiumPagesStates = PremiumPagesStates()


    /**
     * Called per paged position. A null item gets a brand loader and a real one a clickable
     * BrandModel_. Both use "Brand" plus the position, e.g. "Brand4" at position 4, so a position
     * keeps one id whether it is still loading or loaded.
     */
    override fun buildItemModel(currentPosition: Int, item: Brand?): EpoxyModel<*> {

        return if (item == null) BrandLoaderModel_()
            .id("Brand$currentPosition")
            .position(currentPosition)
            .premium(true)
        else
            BrandModel_()
                .clickListener(onBrandClick)
                .id("Brand$currentPosition")
                .position(currentPosition)
                .brand(item)
                .premium(true)
    }

    fun setData(states: PremiumPagesStates) {
        submitList(states.brandsList)
        // The states are stored before requestModelBuild so that the rebuild's addModels reads the
        // new values.
        landingPageStates = states
        requestModelBuild()
    }

    override fun addModels(models: List<EpoxyModel<*>>) {

        // A false result means the empty card was added, so the stories row, the brands and the
        // space are all left out.
        if (handleBrandsEmptyState(models)) {

            // stories are shown only when the search query is empty
            val brandsInitialLoadingState = landingPageStates.brandsEmptyState?.run {
                // Any null along brandsEmptyState, bodyQuery or query yields false, so a missing
                // query hides the stories row too.
                landingPageStates.brandsEmptyState?.bodyQuery?.query?.run {
                    isEmpty()
                } ?: false
            } ?: false

            if (brandsInitialLoadingState)
                handlePremiumStoryStates()

            handleBrandsState(models)

            // Closes every build that did not show the empty card, after the stories and brand
            // rows.
            SpaceModel_()
                .id("Space")
                .spanSize(2)
                .addTo(this)
        }

    }


    private fun handleBrandsState(models: List<EpoxyModel<*>>) {
        // Only reached when no empty card was shown, so a Failed state here always comes with
        // paged models to display.
        when (landingPageStates.brandsEmptyState?.state) {
            // While loading, two fixed placeholders with ids "Brand_Loading0" and
            // "Brand_Loading-1" replace the paged models. Any other state except Loaded or Failed,
            // including null, adds no brand models.
            AsyncState.Init, AsyncState.Loading -> repeat(2) {
                BrandLoaderModel_()
                    .id("Brand_Loading${-it}")
                    .premium(true)
                    .addTo(this)
            }

            is AsyncState.Loaded, is AsyncState.Failed -> super.addModels(models)
            else -> {

            }
        }
    }

    /**
     * Adds the empty card only when the state says the list is empty, and returns whether the rest
     * of the page should be built. On Failed, the card shows the failure and its action, but only
     * when no brands are paged. For example, Failed with three brands loaded adds no card and
     * returns true. On Loaded, result alone decides. Init, Loading and null add nothing and return
     * true.
     */
    private fun handleBrandsEmptyState(models: List<EpoxyModel<*>>): Boolean {
        var isObservedEmpty = false

        EmptyStateModel_()
            .id("EmptyState")
            .emptyIcon(R.drawable.ic_empty_landing_page_premium)
            .emptyMessageRes(
                if (landingPageStates.brandsEmptyState?.bodyQuery?.isRetail == true)
                    R.string.empty_state_message_sub_page_premium_brands
                else R.string.empty_state_message_sub_page_premium_restaurants
            )
            .spanSize(2)
            .also { model ->

                when (val state = landingPageStates.brandsEmptyState?.state) {

                    is AsyncState.Failed -> {

                        model.emptyIcon(R.drawable.ic_no_intenet_connection)
                        model.error(state.failed)
                        model.action(state.action)

                        isObservedEmpty = models.isEmpty()
                    }
                    is AsyncState.Loaded -> {
                        isObservedEmpty = state.result
                    }
                    else -> {
                    }
                }

                model.addIf(isObservedEmpty, this)
            }

        return !isObservedEmpty
    }


    /**
     * Adds one span-2 stories row backed by the adapter passed to the constructor. Its fixed id
     * "Stories" keeps it the same item across rebuilds.
     */
    private fun handlePremiumStoryStates() {

        StoryModel_()
            .id("Stories")
            .span(2)
            .adapter(storiesListAdapter)
            .addTo(this)

    }

    /**
     * Returns three story loaders. Because the negative number follows the hyphen, their ids read
     * "Story--3", "Story--2" and "Story--1".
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
