/*
 * Ties one premium landing page section to the async status of its appetite list, which starts at
 * Init.
 */
package com.midarex.foodak2020.ui.premium.states

import com.midarex.foodak2020.models.premium.PremiumAppetite
import com.midarex.foodak2020.models.premium.PremiumLandingPageSection
import com.midarex.foodak2020.ui.AsyncState

data class PremiumAppetitesState(
    val landingPageSection: PremiumLandingPageSection,
    val state: AsyncState<List<PremiumAppetite>> = AsyncState.Init
)
