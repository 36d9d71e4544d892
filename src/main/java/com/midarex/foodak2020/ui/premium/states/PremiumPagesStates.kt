/*
 * Gathers the premium screen's section states in one value; all fields but landingPageState
 * default to null until filled in.
 */
package com.midarex.foodak2020.ui.premium.states

import androidx.paging.PagedList
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.landingpage.SubPageItem

/**
 * Brands and sub-page items come as PagedList values, and each has its own empty-state field
 * beside it.
 */
data class PremiumPagesStates(
    val landingPageState: PremiumPageSectionsState = PremiumPageSectionsState(),
    val brandsEmptyState: BrandsEmptyState? = null,
    val brandsList: PagedList<Brand>? = null,
    val appetiteState: PremiumAppetitesState? = null,
    val byCountryState: PremiumByCountryState? = null,
    val videoSpotlightState: PremiumVideoSpotlightState? = null,
    val subPageItemsEmptyState: SubItemsEmptyState? = null,
    val subPageItemsList: PagedList<SubPageItem>?=null,
    val cashback: PremiumCashbackState? =null
)
