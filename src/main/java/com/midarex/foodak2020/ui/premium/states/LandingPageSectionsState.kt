/*
 * Holds async status of a landing page section list, starting at Init.
 */
package com.midarex.foodak2020.ui.premium.states

import com.midarex.foodak2020.models.landingpage.LandingPageSection
import com.midarex.foodak2020.ui.AsyncState

data class LandingPageSectionsState(
    val state: AsyncState<List<LandingPageSection>> = AsyncState.Init
)
