/*
 * Carries the text and filter-button settings for the order list header, and the button starts
 * hidden.
 */
package com.midarex.foodak2020.ui.order.models

import android.view.View
import com.midarex.foodak2020.models.order.StoryPostStatus

data class OrderHeader(
        val title: String? =null,
        val buttonVisibility: Int = View.GONE,
        var buttonFilter: String? =null,
        var filterOrderStatus: StoryPostStatus? = null
)
