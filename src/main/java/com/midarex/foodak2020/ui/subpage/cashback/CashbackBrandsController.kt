/*
 * Builds Epoxy models for a three-column cashback brand grid from a CashbackBrandsState that
 * setData stores before requesting a rebuild. buildModels first decides whether an empty-state
 * model is shown, on failure or an empty loaded list. Only when none is shown does it add loader
 * or brand models and a trailing full-width spacer. Brand clicks go to the optional onBrandClick
 * callback.
 */
package com.midarex.foodak2020.ui.subpage.cashback

import com.airbnb.epoxy.EpoxyController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.premium.holders.BrandModel_
import com.midarex.foodak2020.ui.premium.holders.EmptyStateModel_
import com.midarex.foodak2020.ui.premium.holders.SpaceModel_
import com.midarex.foodak2020.ui.premium.holders.loaders.BrandLoaderModel_
import com.midarex.foodak2020.ui.subpage.cashback.CashbackViewModel.CashbackBrandsState

class CashbackBrandsController(
    private val onBrandClick: ((Brand) -> Any)? = null
) : EpoxyController() {

    private var state: CashbackBrandsState = CashbackBrandsState()

    fun setData(states: CashbackBrandsState) {
        this.state = states
        requestModelBuild()
    }

    override fun buildModels() {
        // handleBrandsEmptyState returns true only when no empty-state model was added, so loaders
        // or brands never appear beside it.
        if (handleBrandsEmptyState()) {
            handleBrandsState()
            SpaceModel_().id("Space").spanSize(3).addTo(this)
        }
    }

    private fun handleBrandsEmptyState(): Boolean {
        val isEmptyStateVisible = EmptyStateModel_()
            .id("EmptyState")
            .emptyIcon(R.drawable.ic_empty_landing_page)
            .emptyMessageRes(R.string.empty_state_message_sub_page_restaurants)
            .spanSize(3)
            .run {

                // Init and Loading leave this false, so those states fall through to the loader
                // placeholders.
                var emptyState = false

                when (val asyncState = this@CashbackBrandsController.state.state) {
                    is AsyncState.Failed -> {
                        // A failure swaps in the no-connection icon and hands the model the error
                        // and its retry action.
                        emptyIcon(R.drawable.ic_no_intenet_connection)
                        error(asyncState.failed)
                        action(asyncState.action)
                        emptyState = true
                    }
                    is AsyncState.Loaded -> {
                        emptyState = asyncState.result.isEmpty()
                    }
                }

                // The model is added only when emptyState is true, and that same flag is the value
                // of run, which the caller negates.
                addIf(emptyState, this@CashbackBrandsController)
                emptyState
            }

        return !isEmptyStateVisible
    }

    private fun handleBrandsState() {
        when (val asyncState = state.state) {
            AsyncState.Init, AsyncState.Loading -> {
                // Three placeholder loaders. Negating the index gives the distinct ids
                // Brand_Loading0, Brand_Loading-1 and Brand_Loading-2.
                repeat(3) {
                    BrandLoaderModel_()
                        .id("Brand_Loading${-it}")
                        .addTo(this@CashbackBrandsController)
                }
            }

            is AsyncState.Loaded -> {
                // Ids and positions come from list order. Failed needs no branch here because
                // buildModels skips this method when loading failed.
                asyncState.result.forEachIndexed { index, brand ->
                    BrandModel_()
                        .clickListener { brandSelected, _ ->
                            onBrandClick?.invoke(brandSelected)
                        }
                        .id("Brand$index")
                        .position(index)
                        .brand(brand)
                        .addTo(this@CashbackBrandsController)
                }
            }
        }
    }
}
