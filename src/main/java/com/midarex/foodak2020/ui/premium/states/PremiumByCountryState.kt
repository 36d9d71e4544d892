/*
 * Pairs a premium landing page section with the async status of its by-country brands, which
 * starts at Init.
 */
package com.midarex.foodak2020.ui.premium.states

import com.midarex.foodak2020.models.premium.PremiumByCountryBrand
import com.midarex.foodak2020.models.premium.PremiumLandingPageSection
import com.midarex.foodak2020.ui.AsyncState

data class PremiumByCountryState(
    val landingPageSection: PremiumLandingPageSection,
    val state: AsyncState<List<PremiumByCountryBrand>> = AsyncState.Init
)
