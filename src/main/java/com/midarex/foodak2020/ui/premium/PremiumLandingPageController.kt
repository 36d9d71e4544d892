/*
 * Builds the premium landing page on Epoxy from a paged list of brands and a snapshot of page
 * states. setData hands the brand paged list to the paging base class, stores the state snapshot
 * in landingPageStates and asks for a rebuild. addModels then decides whether an empty-state model
 * replaces the page. If it does not, addModels may add the landing-page sections and a brand
 * header, then the brand models or their placeholders, then a trailing space. Every section
 * handler reads its own entry from landingPageStates and renders a horizontal carousel holding
 * either loader placeholders or real items, depending on its AsyncState.
 */
package com.midarex.foodak2020.ui.premium

import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.CarouselModel_
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.landingpage.BrandSectionItem
import com.midarex.foodak2020.models.premium.PremiumLandingPageSection
import com.midarex.foodak2020.models.premium.PremiumLandingPageType
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.premium.holders.AppetiteModel_
import com.midarex.foodak2020.ui.premium.holders.BrandModel_
import com.midarex.foodak2020.ui.premium.holders.CountryModel_
import com.midarex.foodak2020.ui.premium.holders.EmptyStateModel_
import com.midarex.foodak2020.ui.premium.holders.SectionHeaderModel_
import com.midarex.foodak2020.ui.premium.holders.SpaceModel_
import com.midarex.foodak2020.ui.premium.holders.StoryModel_
import com.midarex.foodak2020.ui.premium.holders.VideoSpotlightModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.BrandLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.SectionItemLoaderModel
import com.midarex.foodak2020.ui.premium.holders.loaders.SectionItemLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.SectionsLoaderModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.StoryLoaderModel_
import com.midarex.foodak2020.ui.premium.states.PremiumPagesStates

/**
 * The click listener is shared by brand rows and section items, and the stories adapter is passed
 * straight into the single stories model.
 */
class PremiumLandingPageController(
    private val clickListener: LandingPageClickListener,
    private val storiesListAdapter: StoriesWithProfileListAdapter
) : PagedListEpoxyController<Brand>() {
    /**
     * Latest snapshot passed to setData, which every build step reads; it starts as a default
     * PremiumPagesStates so a build before setData still has something to read.
     */
    private var landingPageStates: PremiumPagesStates = PremiumPagesStates()
    /**
     * The paging base class calls this for each position; a null item means the brand at that
     * position is not loaded yet.
     */
    override fun buildItemModel(currentPosition: Int, item: Brand?): EpoxyModel<*> {
        return if (item == null) {
            // The placeholder uses the same id, "Brand$currentPosition", as the real model that
            // later takes its place, so Epoxy treats the arrival of the brand as a change to one
            // model rather than a removal plus an insertion.
            BrandLoaderModel_()
                .id("Brand$currentPosition")
                .position(currentPosition)
                .premium(true)
        } else {
            BrandModel_()
                .clickListener(clickListener::redirectToBranchDetailsPage)
                .id("Brand$currentPosition")
                .position(currentPosition)
                .brand(item)
                .premium(true)
        }
    }

    /**
     * The states are assigned after submitList, and requestModelBuild is called after that, so the
     * final build reads the new states even if an earlier build started from the old ones.
     */
    fun setData(states: PremiumPagesStates) {
        submitList(states.brandsList)
        landingPageStates = states
        requestModelBuild()
    }

    /**
     * The models argument holds the brand models built by buildItemModel; everything else on the
     * page is added around them here.
     */
    override fun addModels(models: List<EpoxyModel<*>>) {
        // Returns false when the empty state has been added, in which case nothing else is built.
        if (handleBrandsEmptyState(models)) {
            // True only when every link in the chain is non-null and query is empty; a null
            // anywhere gives false. When it is false, the sections and brand header are skipped
            // and only the brands and the space are added.
            val showBrandHeader = landingPageStates.brandsEmptyState?.bodyQuery?.query?.isEmpty() ?: false
            if (showBrandHeader) {
                // Sections are added before the brand header, so they appear above the brands.
                handleLandingPageStates()
                val isRetail = landingPageStates.brandsEmptyState?.bodyQuery?.isRetail ?: false
                // The title switches between the retail and restaurant strings using the same
                // isRetail flag as the empty state.
                SectionHeaderModel_()
                    .id("Header_Brand")
                    .titleRes(if (isRetail) R.string.premium_title_retail else R.string.premium_title_restaurants)
                    .spanSize(2)
                    .premium(true)
                    .addTo(this)
            }

            // Runs whether or not the header was shown, so the brands or their loaders are always
            // followed by the space.
            handleBrandsState(models)
            SpaceModel_()
                .id("Space")
                .spanSize(2)
                .addTo(this)
        }
    }

    /**
     * Failed and Loaded both pass the paged brand models through unchanged; Init and Loading drop
     * them and show placeholders instead.
     */
    private fun handleBrandsState(models: List<EpoxyModel<*>>) {
        when (val state = landingPageStates.brandsEmptyState?.state) {
            is AsyncState.Failed -> {
                super.addModels(models)
            }
            is AsyncState.Loaded -> {
                super.addModels(models)
            }
            // Adds two loaders. The index is negated, so the ids are "Brand_Loading0" and
            // "Brand_Loading-1".
            AsyncState.Init, AsyncState.Loading -> {
                (0..1).forEach { index ->
                    BrandLoaderModel_().id("Brand_Loading${-index}").premium(true).addTo(this)
                }
            }
        }
    }

    /**
     * Adds the empty-state model when it should show, and returns true when the rest of the page
     * should be built instead.
     */
    private fun handleBrandsEmptyState(models: List<EpoxyModel<*>>): Boolean {
        val isRetail = landingPageStates.brandsEmptyState?.bodyQuery?.isRetail ?: false
        // The model is configured up front but only added when showEmptyState is true.
        val emptyStateModel = EmptyStateModel_()
            .id("EmptyState")
            .emptyIcon(R.drawable.ic_empty_landing_page_premium)
            .emptyMessageRes(if (isRetail) R.string.empty_state_message_sub_page_premium_brands else R.string.empty_state_message_sub_page_premium_restaurants)
            .spanSize(2)

        // True when the empty state should show. On failure that is only
        // if no brands have been paged in. On Loaded it is whatever Boolean the state carries. It
        // is never true while Init or Loading.
        val showEmptyState = when (val state = landingPageStates.brandsEmptyState?.state) {
            is AsyncState.Failed -> {
                // On failure the empty icon is replaced by the no-connection drawable, and the
                // failure and its action are attached so the view can offer them.
                emptyStateModel.emptyIcon(R.drawable.ic_no_intenet_connection)
                emptyStateModel.error(state.failed)
                emptyStateModel.action(state.action)

                models.isEmpty()
            }
            is AsyncState.Loaded -> state.result
            else -> false
        }
        // Example: Loaded(true) adds the model and returns false, so addModels adds nothing more;
        // Loaded(false) adds nothing here and returns true.
        emptyStateModel.addIf(showEmptyState, this)
        return !showEmptyState
    }

    /**
     * Init and Loading show one loader in place of all sections; Loaded adds the sections in the
     * order of the returned list.
     */
    private fun handleLandingPageStates() {
        when (val state = landingPageStates.landingPageState.state) {
            AsyncState.Init, AsyncState.Loading -> {
                SectionsLoaderModel_()
                    .id("SectionsLoader")
                    .spanSize(2)
                    .addTo(this)
            }
            is AsyncState.Failed -> {

            }
            is AsyncState.Loaded -> {
                // Only the type of each entry is used; each handler reads its own state from
                // landingPageStates rather than from this entry.
                state.result.forEach {
                    when (it.type) {
                        PremiumLandingPageType.RETAIL_STORIES, PremiumLandingPageType.RESTAURANTS_STORIES -> handlePremiumStoryStates()
                        PremiumLandingPageType.RETAIL_APPETITE_LIST, PremiumLandingPageType.RESTAURANTS_APPETITE_LIST -> handlePremiumAppetitesStates()
                        PremiumLandingPageType.RETAIL_BY_COUNTRY_LIST, PremiumLandingPageType.RESTAURANTS_BY_COUNTRY_LIST -> handlePremiumCountryBrandsStates()
                        PremiumLandingPageType.RETAIL_VIDEO_SPOTLIGHTS, PremiumLandingPageType.RESTAURANTS_VIDEO_SPOTLIGHTS -> handlePremiumVideoSpotlightStates()
                        PremiumLandingPageType.RETAIL_CASHBACK, PremiumLandingPageType.RESTAURANT_CASHBACK -> handlePremiumCashbackStates()
                    }
                }
            }
        }
    }

    /**
     * The header shows while the section is loading so the placeholders have a title. It is hidden
     * on failure and when the loaded list is empty.
     */
    private fun setSectionHeader(
        landingPageSection: PremiumLandingPageSection,
        state: AsyncState<List<*>>
    ) {
        // The id uses nameEn while the visible title uses name.
        SectionHeaderModel_()
            .id("Header_${landingPageSection.nameEn}")
            .title(landingPageSection.name)
            .spanSize(2)
            .premium(true)
            .addIf(
                {
                    when (state) {
                        AsyncState.Init -> true
                        AsyncState.Loading -> true
                        is AsyncState.Failed -> false
                        is AsyncState.Loaded -> state.result.isNotEmpty()
                    }
                }, this
            )
    }


    /**
     * Adds nothing if the cashback state or its section is missing.
     */
    private fun handlePremiumCashbackStates() {
        val premiumCashbackState = landingPageStates.cashback ?: return
        val landingPageSection = premiumCashbackState.landingPageSection ?: return

        val state = premiumCashbackState.state
        setSectionHeader(landingPageSection, state)
        // An empty loaded list produces neither a header, because setSectionHeader hides it, nor a
        // carousel.
        if (state is AsyncState.Loaded && state.result.isEmpty()) {
            return
        }

        // This setting is global in Epoxy and applies to every Carousel created afterwards, not
        // only this one.
        Carousel.setDefaultGlobalSnapHelperFactory(null)
        // Failed yields an empty list, so the carousel is still added but holds no items.
        val models: List<EpoxyModel<*>> = when (state) {
            AsyncState.Init, AsyncState.Loading -> createLoadingModel(landingPageSection.type)
            is AsyncState.Loaded -> {
                state.result.map {
                    CashbackModelPremium_()
                        .clickListener(clickListener)
                        .id("${landingPageSection.type}-${it.id}")
                        .item(it)
                }
            }
            is AsyncState.Failed -> ArrayList()
        }
        add(
            CarouselModel_().apply {
                // One carousel per section type; its id is the type name.
                id(landingPageSection.type.toString())
                padding(Carousel.Padding.dp(16, 0, 16, 19, 10))
                hasFixedSize(true)
                models(models)
            }
        )
    }

    /**
     * Same flow as the cashback handler, with appetite items.
     */
    private fun handlePremiumAppetitesStates() {
        val premiumAppetitesState = landingPageStates.appetiteState ?: return
        val landingPageSection = premiumAppetitesState.landingPageSection ?: return

        val state = premiumAppetitesState.state
        setSectionHeader(landingPageSection, state)
        if (state is AsyncState.Loaded && state.result.isEmpty()) {
            return
        }

        Carousel.setDefaultGlobalSnapHelperFactory(null)
        val models: List<EpoxyModel<*>> = when (state) {
            AsyncState.Init, AsyncState.Loading -> createLoadingModel(landingPageSection.type)
            is AsyncState.Loaded -> {
                state.result.map {
                    AppetiteModel_()
                        .clickListener(clickListener)
                        .id("${landingPageSection.type}-${it.id}")
                        .item(it)
                }
            }
            is AsyncState.Failed -> ArrayList()
        }
        add(
            CarouselModel_().apply {
                id(landingPageSection.type.toString())
                padding(Carousel.Padding.dp(16, 0, 16, 19, 10))
                hasFixedSize(true)
                models(models)
            }
        )
    }

    /**
     * Same flow as the cashback handler, with country items.
     */
    private fun handlePremiumCountryBrandsStates() {
        val premiumByCountryState = landingPageStates.byCountryState ?: return
        val landingPageSection = premiumByCountryState.landingPageSection ?: return

        val state = premiumByCountryState.state
        setSectionHeader(landingPageSection, state)
        if (state is AsyncState.Loaded && state.result.isEmpty()) {
            return
        }

        Carousel.setDefaultGlobalSnapHelperFactory(null)
        val models: List<EpoxyModel<*>> = when (state) {
            AsyncState.Init, AsyncState.Loading -> createLoadingModel(landingPageSection.type)
            is AsyncState.Loaded -> {
                state.result.map {
                    CountryModel_()
                        .clickListener(clickListener)
                        .id("${landingPageSection.type}-${it.id}")
                        .item(it)
                }
            }
            is AsyncState.Failed -> ArrayList()
        }
        add(
            CarouselModel_().apply {
                id(landingPageSection.type.toString())
                padding(Carousel.Padding.dp(16, 0, 16, 19, 10))
                hasFixedSize(true)
                models(models)
            }
        )
    }

    /**
     * Same flow as the other carousels, but no section header is added here.
     */
    private fun handlePremiumVideoSpotlightStates() {
        val videoSpotlightState = landingPageStates.videoSpotlightState ?: return
        val landingPageSection = videoSpotlightState.landingPageSection ?: return

        val state = videoSpotlightState.state
        if (state is AsyncState.Loaded && state.result.isEmpty()) {
            return
        }

        Carousel.setDefaultGlobalSnapHelperFactory(null)
        val models: List<EpoxyModel<*>> = when (state) {
            AsyncState.Init, AsyncState.Loading -> createLoadingModel(landingPageSection.type)
            is AsyncState.Loaded -> {
                // Each item also gets its index in the list as its position and receives the
                // listener's setVideoRecyclerView callback.
                state.result.mapIndexed { index, videoSpotlight ->
                    VideoSpotlightModel_()
                        .clickListener { videoSpotlight ->
                            clickListener.onRedirectToBrandClick(
                                videoSpotlight as BrandSectionItem,
                                videoSpotlight.landingPage?.nameEn ?: ""
                            )
                        }
                        .setVideoRecyclerView(clickListener::setVideoRecyclerView)
                        .id("${landingPageSection.type}-${videoSpotlight.id}")
                        .position(index)
                        .item(videoSpotlight)
                }
            }
            is AsyncState.Failed -> ArrayList()
        }
        add(
            CarouselModel_().apply {
                id(landingPageSection.type.toString())
                padding(Carousel.Padding.dp(16, 0, 16, 19, 10))
                hasFixedSize(true)
                models(models)
            }
        )
    }

    /**
     * Ignores any loading state and always adds one stories model, with the fixed id "Stories",
     * backed by the shared adapter.
     */
    private fun handlePremiumStoryStates() {
        StoryModel_()
            .id("Stories")
            .span(2)
            .adapter(storiesListAdapter)
            .addTo(this)
    }

    /**
     * Builds three placeholders for a carousel. The id suffix is it - 3, so RETAIL_CASHBACK gives
     * "RETAIL_CASHBACK--3", "RETAIL_CASHBACK--2" and "RETAIL_CASHBACK--1".
     */
    private fun createLoadingModel(type: PremiumLandingPageType): ArrayList<EpoxyModel<*>> {
        val list = ArrayList<EpoxyModel<*>>()
        (0..2).forEach {
            val id = "$type-${it - 3}"
            // Story types get a story loader and every other type gets a wide section-item loader;
            // because the match covers every listed type, each call returns exactly three models.
            val model = when (type) {
                PremiumLandingPageType.RETAIL_STORIES, PremiumLandingPageType.RESTAURANTS_STORIES -> StoryLoaderModel_()
                    .id(id)

                PremiumLandingPageType.RETAIL_APPETITE_LIST, PremiumLandingPageType.RESTAURANTS_APPETITE_LIST,
                PremiumLandingPageType.RETAIL_BY_COUNTRY_LIST, PremiumLandingPageType.RESTAURANTS_BY_COUNTRY_LIST,
                PremiumLandingPageType.RETAIL_VIDEO_SPOTLIGHTS, PremiumLandingPageType.RESTAURANTS_VIDEO_SPOTLIGHTS,
                PremiumLandingPageType.RETAIL_CASHBACK, PremiumLandingPageType.RESTAURANT_CASHBACK -> SectionItemLoaderModel_()
                    .id(id)
                    .loaderType(SectionItemLoaderModel.LoaderType.WIDE)
            }
            list.add(model)
        }

        return list
    }
}
