/*
 * Pairs a premium landing page section with the async status of its cashback entries, starting at
 * Init.
 */
package com.midarex.foodak2020.ui.premium.states

import com.midarex.foodak2020.models.premium.CashbackPremium
import com.midarex.foodak2020.models.premium.PremiumLandingPageSection
import com.midarex.foodak2020.ui.AsyncState

data class PremiumCashbackState(
    val landingPageSection: PremiumLandingPageSection,
    val state: AsyncState<List<CashbackPremium>> = AsyncState.Init
)
