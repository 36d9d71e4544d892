/*
 * Builds an Epoxy grid of brands from a paged list, with an optional stories row and a video
 * spotlight carousel above it, driven by the current LandingPagesStates. setData always resubmits
 * the brand list, stores the states and requests a rebuild. Epoxy calls buildItemModel for each
 * position and then addModels. addModels shows either a lone empty-state model, or stories and the
 * spotlight when the query is empty, then the brands (or three loaders) and a three-span space.
 */
package com.midarex.foodak2020.ui.subpage.restaurants

import android.view.View
import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.CarouselModel_
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.landingpage.BrandSectionItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.landingpage.LandingPagesStates
import com.midarex.foodak2020.ui.premium.holders.BrandModel_
import com.midarex.foodak2020.ui.premium.holders.EmptyStateModel_
import com.midarex.foodak2020.ui.premium.holders.SpaceModel_
import com.midarex.foodak2020.ui.premium.holders.StoryModel_
import com.midarex.foodak2020.ui.premium.holders.VideoSpotlightModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.BrandLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.SectionItemLoaderModel
import com.midarex.foodak2020.ui.premium.holders.loaders.SectionItemLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.StoryLoaderModel_

class SubPageBrandsController(
    private val onVideoBrandClicked: (BrandSectionItem) -> Any,
    private val setVideoRecyclerView: (View?) -> Unit,
    private val onBrandClick: ((Brand) -> Any)? = null,
    private val storiesListAdapter: StoriesWithProfileListAdapter,
) : PagedListEpoxyController<Brand>() {

    /**
     * States from the last setData call, read by every model build.
     */
    private var landingPageStates = LandingPagesStates()

    override fun buildItemModel(currentPosition: Int, item: Brand?): EpoxyModel<*> {
        // Null marks an unloaded paged slot. The loader and the brand share the id
        // Brand<position>, so the loader is replaced in place. Clicks do nothing while
        // onBrandClick is null.
        return when (item) {
            null -> BrandLoaderModel_()
                .id("Brand$currentPosition")
                .position(currentPosition)
            else -> BrandModel_()
                .clickListener { brand, _ -> onBrandClick?.invoke(brand) }
                .id("Brand$currentPosition")
                .position(currentPosition)
                .brand(item)
        }
    }

    fun setData(states: LandingPagesStates) {
        submitList(states.brandsList)
        landingPageStates = states
        requestModelBuild()
    }

    override fun addModels(models: List<EpoxyModel<*>>) {
        if (handleBrandsEmptyState(models)) {
            // Stories and the spotlight are added only for an empty query string, and before the
            // brands so that they sit at the top.
            if (landingPageStates.brandsEmptyState?.bodyQuery?.query?.isEmpty() == true) {
                handleStoryStates()
                handleVideoSpotlightStates()
            }

            handleBrandsState(models)
            SpaceModel_()
                .id("Space")
                .spanSize(3)
                .addTo(this)
        }
    }

    private fun handleBrandsState(models: List<EpoxyModel<*>>) {
        when (landingPageStates.brandsEmptyState?.state) {
            AsyncState.Init, AsyncState.Loading -> {
                // Adds three loaders with ids Brand_Loading0, Brand_Loading-1 and Brand_Loading-2.
                // A null state adds nothing, not even the paged brands.
                for (position in 0 until 3) {
                    BrandLoaderModel_()
                        .id("Brand_Loading${-position}")
                        .addTo(this)
                }
            }

            is AsyncState.Loaded, is AsyncState.Failed -> {
                super.addModels(models)
            }

            else -> {}
        }
    }

    private fun handleBrandsEmptyState(models: List<EpoxyModel<*>>): Boolean {
        val emptyStateModel = EmptyStateModel_()
            .id("EmptyState")
            .emptyIcon(R.drawable.ic_empty_landing_page)
            .emptyMessageRes(R.string.empty_state_message_sub_page_restaurants)
            .spanSize(3)

        // Loaded shows the empty state when result is true. Failed switches to the offline icon,
        // error and action, but shows the model only when no paged models exist, so an error after
        // three brands have loaded keeps them on screen.
        val showEmptyState = when (val state = landingPageStates.brandsEmptyState?.state) {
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

        // False tells addModels to stop after the empty-state model.
        return showEmptyState.not()
    }

    private fun handleStoryStates() {
        StoryModel_()
            .id("Stories")
            .span(3)
            .adapter(storiesListAdapter)
            .addTo(this)
    }

    private fun handleVideoSpotlightStates() {
        // A null spotlight state adds no carousel, and a Loaded state with an empty result returns
        // early as well.
        landingPageStates.videoSpotlightState?.state?.run {
            if (this is AsyncState.Loaded && this.result.isEmpty()) {
                return@run
            }

            // Clears the global default snap helper factory on Carousel, so this affects every
            // carousel and turns off snapping.
            Carousel.setDefaultGlobalSnapHelperFactory(null)
            val models: List<EpoxyModel<*>> = when (this) {
                AsyncState.Init, AsyncState.Loading -> createLoadingModel(false)
                is AsyncState.Loaded -> result.mapIndexed { index, item ->
                    VideoSpotlightModel_()
                        .clickListener { spotlight -> onVideoBrandClicked.invoke(spotlight) }
                        .setVideoRecyclerView(setVideoRecyclerView)
                        .id("Video-${item.id}")
                        .position(index)
                        .item(item)
                }
                is AsyncState.Failed -> mutableListOf()
                else -> mutableListOf()
            }

            // A Failed or other state still adds the carousel, just with no models inside.
            add(
                CarouselModel_().apply {
                    id("VideoSpotlight")
                    // Epoxy's Carousel.Padding.dp takes left, top, right and bottom padding, then
                    // 10dp of spacing between items.
                    padding(Carousel.Padding.dp(16, 0, 16, 19, 10))
                    hasFixedSize(true)
                    models(models)
                }
            )
        }
    }

    private fun createLoadingModel(isStory: Boolean): MutableList<EpoxyModel<*>> {
        val models = mutableListOf<EpoxyModel<*>>()
        // With false, as called here, this yields story loaders with ids Story--3, Story--2 and
        // Story--1, since i - 3 runs over 0..2. With true it would give wide section loaders with
        // Video- ids instead.
        for (i in 0..2) {
            val model = when (isStory) {
                true -> SectionItemLoaderModel_()
                    .id("Video-${i - 3}")
                    .loaderType(SectionItemLoaderModel.LoaderType.WIDE)
                false -> StoryLoaderModel_()
                    .id("Story-${i - 3}")
            }
            models.add(model)
        }

        return models
    }

}
