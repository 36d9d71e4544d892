/*
 * Builds the landing page as one Epoxy model list: section rows and a stories row first, then a
 * restaurants header, the paged brand rows and a trailing space, or only an empty-state row in
 * their place. setData stores a LandingPagesStates snapshot and submits its paged brand list, and
 * every build reads that snapshot. addModels first decides on the empty state, then walks the page
 * sections in their returned order and adds loaders, carousels or nothing according to each
 * AsyncState. Clicks from the rows are forwarded to the shared LandingPageClickListener.
 */
package com.midarex.foodak2020.ui.landingpage

import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.CarouselModel_
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.landingpage.AroundTheWorld
import com.midarex.foodak2020.models.landingpage.BrandCard
import com.midarex.foodak2020.models.landingpage.BrandSectionItem
import com.midarex.foodak2020.models.landingpage.CashbackBrand
import com.midarex.foodak2020.models.landingpage.DealsForYou
import com.midarex.foodak2020.models.landingpage.FindYourAppetite
import com.midarex.foodak2020.models.landingpage.ImageSpotlight
import com.midarex.foodak2020.models.landingpage.LandingPageFilter
import com.midarex.foodak2020.models.landingpage.LandingPageSection
import com.midarex.foodak2020.models.landingpage.LandingPageType
import com.midarex.foodak2020.models.landingpage.RestaurantBanner
import com.midarex.foodak2020.models.landingpage.SectionData
import com.midarex.foodak2020.models.landingpage.VideoSpotlight
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.StoriesListAdapter
import com.midarex.foodak2020.ui.landingpage.holders.CashbackModel_
import com.midarex.foodak2020.ui.landingpage.holders.DealsForYouModel_
import com.midarex.foodak2020.ui.premium.holders.BrandModel_
import com.midarex.foodak2020.ui.premium.holders.EmptyStateModel_
import com.midarex.foodak2020.ui.premium.holders.FeaturedNewBrandModel_
import com.midarex.foodak2020.ui.premium.holders.FilterModel_
import com.midarex.foodak2020.ui.premium.holders.FindYourAppetiteModel_
import com.midarex.foodak2020.ui.premium.holders.ImageSpotlightModel_
import com.midarex.foodak2020.ui.premium.holders.RestaurantBannerModel_
import com.midarex.foodak2020.ui.premium.holders.SectionHeaderModel_
import com.midarex.foodak2020.ui.premium.holders.SpaceModel_
import com.midarex.foodak2020.ui.premium.holders.StoryUserModel_
import com.midarex.foodak2020.ui.premium.holders.TasteFromTheWorldModel_
import com.midarex.foodak2020.ui.premium.holders.TopBrandModel_
import com.midarex.foodak2020.ui.premium.holders.VideoSpotlightModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.BrandLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.SectionItemLoaderModel
import com.midarex.foodak2020.ui.premium.holders.loaders.SectionItemLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.SectionsLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.StoryUserLoaderModel_

/**
 * All item rows report to the one clickListener, and the single stories row reuses the same
 * storiesListAdapter on every build.
 */
class LandingPageController(
    private val clickListener: LandingPageClickListener, private val storiesListAdapter: StoriesListAdapter
) : PagedListEpoxyController<Brand>() {

    /**
     * This snapshot is read by every model build; it holds the default LandingPagesStates until
     * setData replaces it.
     */
    private var landingPageStates = LandingPagesStates()

    /**
     * A paged position whose item is not loaded yet (null) gets a loader with the same id as the
     * loaded row, so Epoxy swaps the placeholder for the brand in place; for example, position 4
     * is "Brand4" in both cases.
     */
    override fun buildItemModel(currentPosition: Int, item: Brand?): EpoxyModel<*> {
        return item?.let {
            BrandModel_().clickListener { model, itemStates ->
                clickListener.redirectToBranchDetailsPage(
                    model, itemStates
                )
            }.id("Brand$currentPosition")
                .position(currentPosition).brand(it)
        } ?: BrandLoaderModel_().id("Brand$currentPosition").position(currentPosition)
    }

    /**
     * The snapshot is assigned before requestModelBuild so that the build it starts reads these
     * states rather than the previous ones.
     */
    fun setData(states: LandingPagesStates) {
        submitList(states.brandsList)
        landingPageStates = states
        requestModelBuild()
    }

    /**
     * Receives the brand rows built by buildItemModel; when the empty-state row is shown, nothing
     * else is added, so the sections, header and brands disappear together.
     */
    override fun addModels(models: List<EpoxyModel<*>>) {
        if (handleBrandsEmptyState(models)) {
            handleLandingPageStates()
            // spanSize 3 makes the header span three columns, like the other full-width rows here.
            SectionHeaderModel_().id("Header_Brand").titleRes(R.string.search_label_restaurants).spanSize(3).addTo(this)
            handleBrandsState(models)
            SpaceModel_().id("Space").spanSize(3).addTo(this)
        }
    }

    private fun handleBrandsState(models: List<EpoxyModel<*>>) {
        // A Failed state keeps any brand rows already loaded; a null state adds none.
        when (landingPageStates.brandsEmptyState?.state) {
            AsyncState.Init, AsyncState.Loading -> {
                // Adds three placeholder rows with ids "Brand_Loading0", "Brand_Loading-1" and
                // "Brand_Loading-2", which are distinct from the "Brand$position" ids of real
                // rows.
                for (i in 0 until 3) {
                    BrandLoaderModel_().id("Brand_Loading${-i}").addTo(this)
                }
            }
            is AsyncState.Loaded, is AsyncState.Failed -> super.addModels(models)
            else -> {
            }
        }
    }


    /**
     * Returns true when the brands may be drawn and false when only the empty-state row was added.
     * Loaded shows that row when its Boolean result is true. Failed shows it with the
     * no-connection icon, error and action, but only when no brand rows exist; for example, a
     * failure after 20 brands have loaded returns true and keeps the list. Any other state, or a
     * null state, never shows it.
     */
    private fun handleBrandsEmptyState(models: List<EpoxyModel<*>>): Boolean {
        val brandsEmptyState = landingPageStates.brandsEmptyState
        val emptyModel = EmptyStateModel_().id("EmptyState")
            .emptyIcon(R.drawable.ic_empty_landing_page)
            .emptyMessageRes(R.string.empty_state_message_landing_page)
            .spanSize(3)
        val showEmptyModel = when (val state = brandsEmptyState?.state) {
            is AsyncState.Loaded -> state.result
            is AsyncState.Failed -> {
                emptyModel.emptyIcon(R.drawable.ic_no_intenet_connection)
                emptyModel.error(state.failed)
                emptyModel.action(state.action)
                models.isEmpty()
            }
            else -> {
                false
            }
        }

        emptyModel.addIf(showEmptyModel, this)

        return showEmptyModel.not()
    }

    /**
     * Adds section rows only once the section list is Loaded, in the order it was returned. Init
     * or Loading shows one full-width sections placeholder, and any other state adds nothing.
     */
    private fun handleLandingPageStates() {
        when (val landingPageHolder = landingPageStates.landingPageState.state) {
            is AsyncState.Loaded -> {
                for (section in landingPageHolder.result) {
                    when (section.type) {
                        // Stories are drawn from the shared adapter without a per-section state,
                        // so STORY skips the sectionsStates lookup.
                        LandingPageType.STORY -> {
                            handleStoryStates()
                            continue
                        }
                        else -> {
                            // A type with no entry in sectionsStates passes null, and nothing is
                            // added for it.
                            handleSectionState(
                                landingPageStates.sectionsStates[section.type]
                            )
                        }
                    }
                }
            }
            AsyncState.Init, AsyncState.Loading -> {
                SectionsLoaderModel_()
                    .id("SectionsLoader")
                    .spanSize(3)
                    .addTo(this)
            }
            else -> {
            }
        }
    }

    /**
     * Adds an optional header and one horizontal carousel for a section. Only the listed types get
     * a header. A Loaded section with no items adds neither, and Failed adds a carousel with no
     * items and no header.
     */
    private fun handleSectionState(stateHolder: SectionState?) {
        stateHolder?.section?.let { section ->
            when (section.type) {
                LandingPageType.TASTES_FROM_THE_WORLD,
                LandingPageType.FIND_YOUR_APPETITE,
                LandingPageType.NEW_ON_FOODAK,
                LandingPageType.PREMIUM,
                LandingPageType.FOODAK_EXCLUSIVE,
                LandingPageType.DEALS_FOR_YOU,
                LandingPageType.TOP_BRANDS,
                LandingPageType.CASHBACK,
                LandingPageType.RESTAURANT_BANNER -> {
                    setSectionHeader(section, stateHolder.state)
                }
                else -> {
                }
            }

            // Stops before the carousel so an empty loaded section leaves no blank gap;
            // setSectionHeader has already left out the header in this case.
            if (stateHolder.state is AsyncState.Loaded && stateHolder.state.result.isEmpty()) {
                return
            }

            // Carousels scroll freely without snapping
            Carousel.setDefaultGlobalSnapHelperFactory(null)
            // The id is the section type, so the carousel keeps its identity across builds while
            // its items change from loaders to content. Padding.dp takes left, top, right, bottom
            // and item spacing in dp.
            CarouselModel_()
                .id(section.type.toString()).padding(Carousel.Padding.dp(16, 0, 16, 19, 10))
                .hasFixedSize(true)
                .models(
                    when (stateHolder.state) {
                        AsyncState.Init, AsyncState.Loading -> {
                            createLoadingModel(section.type)
                        }
                        is AsyncState.Loaded -> {
                            createSectionModel(section.type, stateHolder.state.result)
                        }
                        else -> {
                            mutableListOf()
                        }
                    }
                )
                .addTo(this)
        }
    }

    /**
     * Adds a full-width title row keyed by the English name. It is shown while the section loads
     * or when it has items, and hidden for Failed or an empty Loaded result, which matches whether
     * the carousel below holds anything.
     */
    private fun setSectionHeader(
        landingPageSection: LandingPageSection, state: AsyncState<out List<Any>>
    ) {
        SectionHeaderModel_()
            .id("Header_${landingPageSection.nameEn}")
            .title(landingPageSection.name)
            .spanSize(3)
            .addIf(
                {
                    when (state) {
                        is AsyncState.Loading, AsyncState.Init -> {
                            true
                        }
                        is AsyncState.Loaded -> {
                            state.result.isNotEmpty()
                        }
                        is AsyncState.Failed -> false
                    }
                }, this
            )
    }

    /**
     * Maps each item to a row chosen by section type, with ids "TYPE-index"; for example, the
     * first two CASHBACK items get "CASHBACK-0" and "CASHBACK-1". Each branch casts the item to
     * the class that type carries, so an item of another class throws ClassCastException. Types
     * without a branch, such as STORY and NONE, get square loaders instead.
     */
    private fun createSectionModel(
        type: LandingPageType, items: List<SectionData>
    ): MutableList<EpoxyModel<*>> {
        val list = mutableListOf<EpoxyModel<*>>()
        items.forEachIndexed { index, any ->
            val id = "${type}-${index}"
            list.add(
                when (type) {
                    LandingPageType.TASTES_FROM_THE_WORLD -> TasteFromTheWorldModel_()
                        .id(id)
                        .item(any as AroundTheWorld)
                        .clickListener(clickListener)
                    LandingPageType.FIND_YOUR_APPETITE -> FindYourAppetiteModel_()
                        .id(id)
                        .item(any as FindYourAppetite)
                        .clickListener(clickListener)
                    LandingPageType.NEW_ON_FOODAK,
                    LandingPageType.PREMIUM,
                    LandingPageType.FOODAK_EXCLUSIVE -> FeaturedNewBrandModel_()
                        .id(id)
                        .item(any as BrandCard)
                        .clickListener(clickListener)
                    LandingPageType.DEALS_FOR_YOU -> DealsForYouModel_()
                        .id(id)
                        .item(any as DealsForYou)
                        .clickListener(clickListener)
                    LandingPageType.TOP_BRANDS -> TopBrandModel_()
                        .id(id)
                        .item(any as BrandCard)
                        .clickListener(clickListener)
                    LandingPageType.CASHBACK -> CashbackModel_()
                        .id(id)
                        .item(any as CashbackBrand)
                        .clickListener(clickListener)
                    LandingPageType.RESTAURANT_BANNER -> RestaurantBannerModel_()
                        .id(id)
                        .item(any as RestaurantBanner)
                        .clickListener(clickListener)
                    // The video row reports clicks through onRedirectToBrandClick with the landing
                    // page's English name, and hands its inner RecyclerView to the listener
                    // through setVideoRecyclerView.
                    LandingPageType.VIDEO_SPOTLIGHT -> VideoSpotlightModel_()
                        .id(id)
                        .item(any as VideoSpotlight)
                        .clickListener { model ->
                            clickListener.onRedirectToBrandClick(model as BrandSectionItem, model.landingPage?.nameEn ?: "")
                        }
                        .setVideoRecyclerView { recyclerView ->
                            clickListener.setVideoRecyclerView(recyclerView)
                        }
                    LandingPageType.IMAGES_SPOTLIGHT -> ImageSpotlightModel_()
                        .id(id)
                        .item(any as ImageSpotlight)
                        .clickListener(clickListener)
                    LandingPageType.CATEGORIES -> FilterModel_()
                        .id(id)
                        .item(any as LandingPageFilter)
                        .clickListener(clickListener)
                    else -> SectionItemLoaderModel_()
                        .id(id)
                        .loaderType(SectionItemLoaderModel.LoaderType.SQUARE)
                })
        }
        return list
    }

    /**
     * Builds three placeholders whose shape follows the section type, with ids using offsets -3 to
     * -1, such as "CASHBACK--3", "CASHBACK--2" and "CASHBACK--1". These never equal the
     * non-negative ids like "CASHBACK-0" used for loaded items.
     */
    private fun createLoadingModel(type: LandingPageType): ArrayList<EpoxyModel<*>> {
        val list = arrayListOf<EpoxyModel<*>>()
        for (i in 0 until 3) {
            val id = "$type-${i - 3}"
            list.add(
                when (type) {
                    LandingPageType.FOODAK_EXCLUSIVE,
                    LandingPageType.PREMIUM,
                    LandingPageType.NEW_ON_FOODAK,
                    LandingPageType.NONE -> {
                        SectionItemLoaderModel_()
                            .id(id)
                            .loaderType(SectionItemLoaderModel.LoaderType.NARROW)
                    }
                    LandingPageType.TASTES_FROM_THE_WORLD,
                    LandingPageType.FIND_YOUR_APPETITE,
                    LandingPageType.DEALS_FOR_YOU,
                    LandingPageType.CASHBACK,
                    LandingPageType.RESTAURANT_BANNER,
                    LandingPageType.VIDEO_SPOTLIGHT,
                    LandingPageType.IMAGES_SPOTLIGHT -> {
                        SectionItemLoaderModel_()
                            .id(id)
                            .loaderType(SectionItemLoaderModel.LoaderType.WIDE)
                    }
                    LandingPageType.TOP_BRANDS -> {
                        SectionItemLoaderModel_()
                            .id(id)
                            .loaderType(SectionItemLoaderModel.LoaderType.SQUARE)
                    }
                    LandingPageType.STORY -> {
                        StoryUserLoaderModel_()
                            .id(id)
                    }
                    LandingPageType.CATEGORIES -> {
                        SectionItemLoaderModel_()
                            .id(id)
                            .loaderType(SectionItemLoaderModel.LoaderType.FILTER)
                    }
                })
        }
        return list
    }

    /**
     * Adds the stories row on each build whose section list has a STORY entry; its content comes
     * from storiesListAdapter, not from this controller's states.
     */
    private fun handleStoryStates() {
        StoryUserModel_()
            .id("Stories")
            .span(3)
            .adapter(storiesListAdapter)
            .addTo(this)
    }
}
