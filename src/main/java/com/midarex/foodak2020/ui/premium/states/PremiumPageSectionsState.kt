/*
 * Holds async status of the premium landing page section list, starting at Init.
 */
package com.midarex.foodak2020.ui.premium.states

import com.midarex.foodak2020.models.premium.PremiumLandingPageSection
import com.midarex.foodak2020.ui.AsyncState

data class PremiumPageSectionsState(
    val state: AsyncState<List<PremiumLandingPageSection>> = AsyncState.Init
)
