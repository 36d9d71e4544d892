/*
 * Pairs a premium landing page section with the async load state of its video spotlight list,
 * which starts at AsyncState.Init.
 */
package com.midarex.foodak2020.ui.premium.states

import com.midarex.foodak2020.models.landingpage.VideoSpotlight
import com.midarex.foodak2020.models.premium.PremiumLandingPageSection
import com.midarex.foodak2020.ui.AsyncState

data class PremiumVideoSpotlightState(
    val landingPageSection: PremiumLandingPageSection,
    val state: AsyncState<List<VideoSpotlight>> = AsyncState.Init
)
