/*
 * Pairs a landing page section with the async state of its data, starting at Init.
 */
package com.midarex.foodak2020.ui.landingpage

import com.midarex.foodak2020.models.landingpage.LandingPageSection
import com.midarex.foodak2020.models.landingpage.SectionData
import com.midarex.foodak2020.ui.AsyncState

data class SectionState(
    val state: AsyncState<List<SectionData>> = AsyncState.Init,
    val section: LandingPageSection
)
