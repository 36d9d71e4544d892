/*
 * Shows a loader with no holder or attributes that only inflates the story user layout.
 */
package com.midarex.foodak2020.ui.premium.holders.loaders

import android.view.View
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.midarex.foodak2020.R

@EpoxyModelClass
abstract class StoryUserLoaderModel : EpoxyModel<View>() {

    override fun getDefaultLayout(): Int {
        return R.layout.item_fooder_stories
    }
}
