/*
 * Picks the service endpoint that loads a landing-page subpage's items, based on the concrete type
 * of the section data, and runs that request. Every branch sends the same query map along with
 * call headers built by the repository. The raw Retrofit response comes back with its status
 * unchecked, so the caller handles errors.
 */
package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.landingpage.AroundTheWorld
import com.midarex.foodak2020.models.landingpage.DealsForYou
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.landingpage.FindYourAppetite
import com.midarex.foodak2020.models.landingpage.LandingPageFilter
import com.midarex.foodak2020.models.landingpage.SectionData
import com.midarex.foodak2020.models.landingpage.SubPageItemsResponse
import retrofit2.Response

/**
 * Section, repository and queries are fixed at construction, so one instance can be invoked
 * repeatedly with the same request inputs.
 */
class SubpageItemsFetcher(
    private val sectionData: SectionData,
    private val repository: RepositoryImpl,
    private val queries: Map<String, String>
) {
    suspend operator fun invoke(): Response<SubPageItemsResponse> {
        // Section types other than the four listed fall back to the find-your-appetite endpoint,
        // the same one FindYourAppetite itself uses.
        return when (sectionData) {
            is AroundTheWorld -> repository.service.getAroundTheWorldItems(
                queries,
                repository.getCallHeaders().toMap()
            )
            is FindYourAppetite -> repository.service.getFindYourAppetiteItems(
                queries,
                repository.getCallHeaders().toMap()
            )
            is DealsForYou -> repository.service.getDealsForYouItems(
                queries,
                repository.getCallHeaders().toMap()
            )
            is LandingPageFilter -> {
                // Filter sections choose their endpoint by filter type: BREAKFAST, LUNCH, DINNER
                // and DEALS each have their own, so a LUNCH filter calls getLunchItems.
                when (sectionData.type) {
                    FilterType.BREAKFAST -> repository.service.getBreakfastItems(
                        queries,
                        repository.getCallHeaders().toMap()
                    )
                    FilterType.LUNCH -> repository.service.getLunchItems(
                        queries,
                        repository.getCallHeaders().toMap()
                    )
                    FilterType.DINNER -> repository.service.getDinnerItems(
                        queries,
                        repository.getCallHeaders().toMap()
                    )
                    FilterType.DEALS -> repository.service.getDealItems(
                        queries,
                        repository.getCallHeaders().toMap()
                    )
                    // Any other filter type loads the dessert items
                    else -> repository.service.getDessertItems(
                        queries,
                        repository.getCallHeaders().toMap()
                    )
                }
            }
            else -> repository.service.getFindYourAppetiteItems(
                queries,
                repository.getCallHeaders().toMap()
            )
        }
    }
}
