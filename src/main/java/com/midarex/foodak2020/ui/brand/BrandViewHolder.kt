/*
 * Renders one brand as a grid card, or a shimmer placeholder when the bound item is null. The
 * constructor runs once per holder: it wires the row and favourite-icon clicks and applies premium
 * colours. bind then runs for every row shown. It sets the column margins, the banner, the text
 * and the icon visibility, and finally calls manageStatus. manageStatus picks exactly one status
 * overlay from the branch's opening hours, order type, delivery zone and app status. Several of
 * these steps write the same views, so their order decides what is finally shown.
 */
package com.midarex.foodak2020.ui.brand

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Branch
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.utils.OpeningHoursManager
import com.midarex.foodak2020.utils.extensions.formatted
import com.midarex.foodak2020.utils.extensions.px
import com.midarex.foodak2020.utils.extensions.toDurationText
import com.midarex.foodak2020.utils.glide.load

import kotlinx.android.synthetic.main.item_brand_with_shimmer.view.*

import org.joda.time.DateTime
import org.joda.time.Duration

class BrandViewHolder(parent: ViewGroup,
                      onRowClicked: ((Brand) -> Any)? = null,
                      onUnFavouriteClicked: ((View, Brand) -> Any)? = null,
                      isPremium: Boolean = false)
    : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.item_brand_with_shimmer, parent, false)) {

    /**
     * Assigned only when bind receives a non-null item, so the row click checks that it is
     * initialized before invoking the callback.
     */
    private lateinit var brand: Brand

    init {
        itemView.setOnClickListener { if (::brand.isInitialized) onRowClicked?.invoke(brand) }
        // Without an unfavourite callback the icon gets no listener and is hidden; bind keeps it
        // hidden later because hasOnClickListeners stays false.
        onUnFavouriteClicked?.let {
            itemView.imageViewFavouriteIcon.setOnClickListener {
                onUnFavouriteClicked.invoke(itemView, brand)
            }
        } ?: run {
            itemView.imageViewFavouriteIcon.visibility = View.GONE
        }
        // Premium colours are applied once at creation and bind never resets them, so a holder
        // keeps its premium styling for its whole life.
        if (isPremium) {
            itemView.textViewBrandName.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            itemView.textViewBrandCuisine.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            itemView.textViewDeliveryTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            itemView.cardView.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.premiumBackground))
            itemView.cardView.strokeColor = ContextCompat.getColor(itemView.context, R.color.colorAccent)
            itemView.cardViewShimmer.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.premiumBackground))
            itemView.cardViewShimmer.strokeColor = ContextCompat.getColor(itemView.context, R.color.colorAccent)
        }
    }

    // Horizontal margins depend on the item's column (position mod 3)
    private fun changeMargins(position: Int) {
        // The cast assumes the inflated view sits directly in a RecyclerView.
        val layoutParam = itemView.layoutParams as RecyclerView.LayoutParams
        // The value is the 1-based position from bind; for example, list positions 0, 1 and 2
        // arrive as 1, 2 and 3 and map to cases 1, 2 and 0, which give margins 16/0, 6/6 and 0/16.
        when (position % 3) {
            1 -> {
                layoutParam.marginStart = 16.px()
                layoutParam.marginEnd = 0.px()
            }
            2 -> {
                layoutParam.marginStart = 6.px()
                layoutParam.marginEnd = 6.px()
            }
            0 -> {
                layoutParam.marginStart = 0.px()
                layoutParam.marginEnd = 16.px()
            }
        }
    }

    fun bind(item: Brand?, position: Int) {
        // The +1 shift makes the first item of each row of three fall into case 1.
        changeMargins(position + 1)

        // A null item shows the shimmer instead of the card, and brand keeps its previous value.
        if (item != null) {
            this.brand = item

            itemView.cardView.visibility = View.VISIBLE
            itemView.shimmerLayout.visibility = View.GONE

            // A null picture is passed as an empty string, and on a load failure the favourite
            // placeholder drawable is set explicitly.
            itemView.imageViewBanner.load(
                true,
                item.defaultPicture ?: "",
                null,
                onFailed = {
                    itemView.imageViewBanner.setImageResource(R.drawable.ic_placeholder_favourite)
                },
                placeholder = R.drawable.ic_placeholder_favourite
            )
            itemView.textViewBrandName.text = item.name
            itemView.textViewBrandCuisine.text = item.cuisineName
            // Shows "-" when there is no nearest branch or no delivery time; missing from/to
            // bounds are passed as 0.
            itemView.textViewDeliveryTime.text = item.nearestBranch?.deliveryTime?.toDurationText(
                itemView.context,
                item.nearestBranch.deliveryTimeFrom ?: 0,
                item.nearestBranch.deliveryTimeTo ?: 0
            ) ?: "-"

            // Hidden when deliveryTimeFrom is null or when both bounds are 0. For example, from 0
            // and to 0 is hidden, from 20 and to 0 is shown, and a null branch is hidden because
            // its from value is null.
            itemView.textViewDeliveryTime.isVisible = !(
                    item.nearestBranch?.deliveryTimeFrom == 0L
                            && item.nearestBranch.deliveryTimeTo == 0L
                    ) && item.nearestBranch?.deliveryTimeFrom != null

            // Resets visibility each bind, since setDeliveryZone may have hidden this icon on an
            // earlier item of a recycled holder.
            itemView.imageViewPromoCodeIcon.isVisible = item.featuredPromoCode != null
            // Restores the favourite icon only if the constructor attached a listener, undoing a
            // hide left by setDeliveryZone on a previous bind.
            itemView.imageViewFavouriteIcon.isVisible =
                itemView.imageViewFavouriteIcon.hasOnClickListeners()
            // Runs after the icon visibility is set, because setDeliveryZone can override those
            // icons for out-of-zone or takeaway brands.
            manageStatus(
                item,
                item.nearestBranch
            )
        } else {
            itemView.cardView.visibility = View.GONE
            itemView.shimmerLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The when branches set priority. Closed wins first, then a takeaway-only branch, then outside
     * the delivery zone, then busy, then pending, then a closing-soon window, and otherwise no
     * status.
     */
    private fun manageStatus(brand: Brand, branch: Branch?) {
        val openingHoursManager = OpeningHoursManager(branch?.openingHours)
        val timeLeft = openingHoursManager.getTimeTillClose()
        when {
            // A value of zero or less is treated as closed and shows the "opens at" block over the
            // card.
            timeLeft <= 0 -> {
                itemView.viewBranchBlockStatus.visibility = View.VISIBLE
                itemView.textViewBranchStatus.visibility = View.INVISIBLE
                with(openingHoursManager) {
                    val time = getNextTimeStamp().dateTime
                    // standardDays is above zero only when the next opening is at least 24 hours
                    // away. At 30 hours the text shows the weekday and time, at 3 hours only the
                    // time, and if that time has already passed it is empty.
                    val timeLeftInDays = Duration(DateTime.now(), time)
                    val timeText =
                        if (timeLeftInDays.standardDays > 0) {
                            itemView.context.getString(
                                R.string.brand_listing_status_closed_day,
                                time.formatted("EEE"),
                                time.formatted("h:mm aa")
                            )
                        } else if (time.isAfterNow) {
                            itemView.context.getString(
                                R.string.brand_listing_status_closed,
                                time.formatted("h:mm aa")
                            )
                        } else
                            ""
                    // The icon is placed as the top drawable, above the block text.
                    itemView.textViewBranchBlockStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.ic_status_opens_at,
                        0,
                        0
                    )
                    itemView.textViewBranchBlockStatus.text = timeText
                }
            }
            // A takeaway-only branch shows the takeaway block even when the brand is open and
            // inside the zone.
            branch?.type == OrderType.TAKEAWAY -> setDeliveryZone(OrderType.TAKEAWAY)
            // Out of zone, the branch type picks the message, and a null type gives the
            // no-delivery text.
            !brand.isDeliveryZone -> setDeliveryZone(branch?.type)
            // Compared against literal status strings, so any other value falls through to the
            // time checks.
            branch?.statusOnApp == "busy" -> {
                itemView.viewBranchBlockStatus.visibility = View.GONE
                itemView.textViewBranchStatus.visibility = View.VISIBLE
                itemView.textViewBranchStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_status_busy,
                    0,
                    0,
                    0
                )
                itemView.textViewBranchStatus.text =
                    itemView.context.getString(R.string.brand_listing_status_busy)
            }
            branch?.statusOnApp == "pending" -> {
                itemView.viewBranchBlockStatus.visibility = View.GONE
                itemView.textViewBranchStatus.visibility = View.VISIBLE
                itemView.textViewBranchStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_status_pending,
                    0,
                    0,
                    0
                )
                itemView.textViewBranchStatus.text =
                    itemView.context.getString(R.string.brand_listing_status_pending)
            }
            // Values from 1 to 59 show the closing-soon badge, and larger values reach the else
            // branch.
            timeLeft in 1..59 -> {
                itemView.viewBranchBlockStatus.visibility = View.GONE
                itemView.textViewBranchStatus.visibility = View.VISIBLE
                itemView.textViewBranchStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_status_closing_soon,
                    0,
                    0,
                    0
                )
                itemView.textViewBranchStatus.text =
                    itemView.context.getString(R.string.brand_listing_status_closes_soon)
            }
            else -> {
                // INVISIBLE rather than GONE keeps the status text's space in the layout.
                itemView.viewBranchBlockStatus.visibility = View.GONE
                itemView.textViewBranchStatus.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Shows the block overlay and hides the promo and favourite icons; bind turns those icons back
     * on for the next item because it sets them before calling manageStatus.
     */
    private fun setDeliveryZone(type: OrderType?) {
        itemView.viewBranchBlockStatus.visibility = View.VISIBLE
        itemView.textViewBranchStatus.visibility = View.INVISIBLE
        itemView.imageViewPromoCodeIcon.visibility = View.GONE
        itemView.imageViewFavouriteIcon.visibility = View.GONE
        // Only TAKEAWAY and DELIVERY_AND_TAKEAWAY get the takeaway message; any other type, or
        // null, gets the no-delivery message.
        if (type != OrderType.TAKEAWAY && type != OrderType.DELIVERY_AND_TAKEAWAY) {
            itemView.textViewBranchBlockStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.ic_status_no_delivery,
                0,
                0
            )
            itemView.textViewBranchBlockStatus.text = itemView.context.getString(
                R.string.restaurant_details_status_no_zone_delivery
            )
        } else {
            itemView.textViewBranchBlockStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.ic_status_takeaway,
                0,
                0
            )
            itemView.textViewBranchBlockStatus.text = itemView.context.getString(
                R.string.brand_listing_status_no_zone_takeaway
            )
        }
    }
}
