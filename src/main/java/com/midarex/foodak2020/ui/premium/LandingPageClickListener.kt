/*
 * Declares the callbacks that landing-page items invoke when tapped; CashbackModelPremium's
 * ViewHolder calls onCashbackClick with the clicked view and the item it last bound.
 */
package com.midarex.foodak2020.ui.premium

import android.view.View
import android.widget.ImageView
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.landingpage.BrandSectionItem
import com.midarex.foodak2020.models.premium.CashbackPremium
import com.midarex.foodak2020.models.premium.PremiumAppetite
import com.midarex.foodak2020.models.premium.PremiumByCountryBrand
import java.util.ArrayList

interface LandingPageClickListener {
    fun onStoryClick(
        view: ImageView,
        position: Int,
        storyGroups: ArrayList<StoryUser>,
        source: String
    )

    fun onRedirectToBrandClick(brand: BrandSectionItem, type: String)

    /**
     * Takes a nullable view, so implementers must handle null.
     */
    fun setVideoRecyclerView(videoSpotlightView: View?)
    fun onAppetiteClick(view: View, data: PremiumAppetite)
    /**
     * Returns Unit? unlike the other callbacks; the cashback click handler discards the result.
     */
    fun onCashbackClick(view: View, data: CashbackPremium): Unit?
    fun onByCountryBrandsClick(view: View, data: PremiumByCountryBrand)
    fun redirectToBranchDetailsPage(brand: Brand, type: String)
}
