package com.midarex.foodak2020.ui.landingpage

import androidx.paging.PagedList
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.landingpage.LandingPageType
import com.midarex.foodak2020.models.landingpage.SubPageItem
import com.midarex.foodak2020.ui.premium.states.BrandsEmptyState
import com.midarex.foodak2020.ui.premium.states.LandingPageSectionsState
import com.midarex.foodak2020.ui.premium.states.SubItemsEmptyState
import java.util.EnumMap

/**
 * copy() reuses the same sectionsStates map; updateSectionState gives each result its own map.
 */
data class LandingPagesStates(
    val landingPageState: LandingPageSectionsState = LandingPageSectionsState(),
    val brandsEmptyState: BrandsEmptyState? = null,
    val brandsList: PagedList<Brand>? = null,
    val sectionsStates: EnumMap<LandingPageType, SectionState> =
        EnumMap<LandingPageType, SectionState>(LandingPageType::class.java),
    val videoSpotlightState: VideoSpotlightState? = null,
    val subPageItemsEmptyState: SubItemsEmptyState? = null,
    val subPageItemsList: PagedList<SubPageItem>? = null
) {
    // Stores the state under its section's type in a new map and returns a new instance
    fun updateSectionState(sectionState: SectionState): LandingPagesStates {
        val updatedStates = EnumMap<LandingPageType, SectionState>(sectionsStates)
        // Keyed by type, so a later section with the same type replaces the earlier one's state.
        updatedStates[sectionState.section.type] = sectionState
        // The result is a new object, so comparing it with the old state finds the difference.
        return copy(sectionsStates = updatedStates)
    }
}
