/*
 * Collects the callbacks that the landing page's clickable items report to. Most click methods
 * receive the tapped view together with that item's model, while the brand and branch redirects
 * take a type string instead of a view.
 */
package com.midarex.foodak2020.ui.landingpage

import android.view.View
import android.widget.ImageView
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.landingpage.AroundTheWorld
import com.midarex.foodak2020.models.landingpage.BrandSectionItem
import com.midarex.foodak2020.models.landingpage.CashbackBrand
import com.midarex.foodak2020.models.landingpage.DealsForYou
import com.midarex.foodak2020.models.landingpage.FindYourAppetite
import com.midarex.foodak2020.models.landingpage.LandingPageFilter
import com.midarex.foodak2020.models.landingpage.RestaurantBanner

interface LandingPageClickListener {
    /**
     * Several callbacks return Unit? rather than Unit, so an implementation may yield null, for
     * example from a safe-call expression.
     */
    fun onFindYourAppetiteClick(view: View, data: FindYourAppetite): Unit?
    fun onRestaurantBannerClick(view: View, banner: RestaurantBanner)
    fun onCashbackClick(view: View, data: CashbackBrand): Unit?
    fun onTastesFromWorldClick(view: View, data: AroundTheWorld): Unit?
    fun onDealsForYouClick(view: View, data: DealsForYou): Unit?
    fun onRedirectToBrandClick(brand: BrandSectionItem, type: String)
    /**
     * The view is nullable, so implementations must handle a null argument.
     */
    fun setVideoRecyclerView(videoSpotlightView: View?)
    fun onStoryClicked(view: ImageView, position: Int, storyGroups: ArrayList<StoryUser>, source: String)
    fun onFilterClick(view: View, filter: LandingPageFilter)
    /**
     * Here the type is nullable, unlike the type string in onRedirectToBrandClick.
     */
    fun redirectToBranchDetailsPage(brand: Brand, type: String?)
}
