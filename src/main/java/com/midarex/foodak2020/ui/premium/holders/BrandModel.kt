/*
 * Renders one brand card in a restaurant listing grid as an Epoxy model. The model's attributes
 * are handed to the inner holder in bind. The holder keeps the root view from bindView, so
 * bindView must run before setUpView. setUpView sets the card's margins, premium colours, banner,
 * texts and icons, then works out an open, closed or delivery-zone status from the brand's nearest
 * branch. The status step runs last because it can hide icons that the earlier steps made visible.
 */
package com.midarex.foodak2020.ui.premium.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.card.MaterialCardView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Branch
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.utils.OpeningHoursManager
import com.midarex.foodak2020.utils.extensions.formatted
import com.midarex.foodak2020.utils.extensions.px
import com.midarex.foodak2020.utils.extensions.toDurationText
import com.midarex.foodak2020.utils.glide.load
import org.joda.time.DateTime
import org.joda.time.Duration

@EpoxyModelClass(layout = R.layout.item_brand_with_shimmer)
abstract class BrandModel : EpoxyModelWithHolder<BrandModel.BrandHolder>() {

    /**
     * Required before bind because it is lateinit; as a hashed attribute, a changed brand makes
     * Epoxy rebind the card.
     */
    @EpoxyAttribute
    lateinit var brand: Brand
    @EpoxyAttribute
    var premium: Boolean = false

    /**
     * DoNotHash leaves the lambda out of Epoxy's model equality, so passing a new lambda instance
     * alone does not trigger a rebind.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var clickListener: ((Brand, String) -> Unit)? = null

    /**
     * Adapter index used only by changeMargins to pick the card's grid column.
     */
    @EpoxyAttribute
    var position: Int = 0

    override fun bind(holder: BrandHolder) {
        super.bind(holder)
        holder.setUpView(premium, brand, position)
    }

    /**
     * Inner class so the holder can read the enclosing model's clickListener and premium.
     */
    inner class BrandHolder : EpoxyHolder() {

        /**
         * Read by the click listener, so setUpView must have assigned it before the card can be
         * clicked.
         */
        private lateinit var brand: Brand
        lateinit var view: View

        override fun bindView(itemView: View) {
            view = itemView

            // Attached once per holder, but it reads the brand field at click time, so it always
            // reports the most recently bound brand with the fixed label "Restaurant listing".
            itemView.setOnClickListener {
                clickListener?.invoke(brand, "Restaurant listing")
            }

            // Hidden on view creation; setUpView sets it again from brand.isFavorite.
            itemView.findViewById<ImageView>(R.id.imageViewFavouriteIcon).visibility = View.GONE
        }

        fun setUpView(isPremium: Boolean, brand: Brand, position: Int) {

            changeMargins(position)

            // Premium cards get white text, a premium background and an accent stroke.
            if (isPremium) {
                view.findViewById<TextView>(R.id.textViewBrandName).setTextColor(ContextCompat.getColor(view.context, R.color.white))
                view.findViewById<TextView>(R.id.textViewBrandCuisine).setTextColor(ContextCompat.getColor(view.context, R.color.white))
                view.findViewById<TextView>(R.id.textViewDeliveryTime).setTextColor(ContextCompat.getColor(view.context, R.color.white))
                view.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.premiumBackground))
                view.findViewById<MaterialCardView>(R.id.cardView).strokeColor = ContextCompat.getColor(view.context, R.color.colorAccent)
            }

            this.brand = brand

            // A missing picture is passed as an empty string; the favourite placeholder shows
            // while loading and is set again if loading fails.
            view.findViewById<ImageView>(R.id.imageViewBanner).load(
                true,
                brand.defaultPicture ?: "",
                null,
                onFailed = {
                    view.findViewById<ImageView>(R.id.imageViewBanner).setImageResource(R.drawable.ic_placeholder_favourite)
                },
                placeholder = R.drawable.ic_placeholder_favourite
            )
            view.findViewById<TextView>(R.id.textViewBrandName).text = brand.name
            view.findViewById<TextView>(R.id.textViewBrandCuisine).text = brand.cuisineName
            // Null from/to bounds fall back to 0. The text is "-" when there is no nearest branch
            // or it has no deliveryTime.
            view.findViewById<TextView>(R.id.textViewDeliveryTime).text = brand.nearestBranch?.deliveryTime?.let {
                it.toDurationText(
                    context = view.context,
                    from = brand.nearestBranch!!.deliveryTimeFrom ?: 0,
                    to = brand.nearestBranch!!.deliveryTimeTo ?: 0
                )
            } ?: "-"
            // Hidden when deliveryTimeFrom is null, or when both bounds are 0 (from 0, to 0 →
            // GONE; from 0, to 30 → VISIBLE).
            view.findViewById<TextView>(R.id.textViewDeliveryTime).visibility = if (brand.nearestBranch?.deliveryTimeFrom == null) View.GONE else {
                if (brand.nearestBranch?.deliveryTimeFrom == 0L && brand.nearestBranch?.deliveryTimeTo == 0L) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            view.findViewById<ImageView>(R.id.imageViewPromoCodeIcon).visibility = if (brand.featuredPromoCode != null) View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.imageViewFavouriteIcon).visibility = if (brand.isFavorite) View.VISIBLE else View.GONE

            // Must follow the icon visibility lines above, because setDeliveryZone hides the promo
            // and favourite icons again.
            manageStatus(brand, brand.nearestBranch)

        }

        // Grid spacing: two columns for premium listings, three otherwise
        private fun changeMargins(position: Int) {
            // One-based column index, for example position 0 gives pos 1: premium start 16, end 8.
            // Non-premium position 4 gives pos 5, and 5 % 3 = 2, so 6 and 6.
            val pos = position + 1
            val params = view.layoutParams as RecyclerView.LayoutParams
            if (premium) {
                when (pos % 2) {
                    1 -> {
                        params.marginStart = 16.px()
                        params.marginEnd = 8.px()
                    }
                    0 -> {
                        params.marginStart = 8.px()
                        params.marginEnd = 16.px()
                    }
                }
            } else {
                when (pos % 3) {
                    1 -> {
                        params.marginStart = 16.px()
                        params.marginEnd = 0.px()
                    }
                    2 -> {
                        params.marginStart = 6.px()
                        params.marginEnd = 6.px()
                    }
                    0 -> {
                        params.marginStart = 0.px()
                        params.marginEnd = 16.px()
                    }
                }
            }
        }

        private fun manageStatus(brand: Brand, branch: Branch?) {

            // Built even when there is no branch, in which case it receives null opening hours.
            OpeningHoursManager(branch?.openingHours).also { manager ->

                val type = branch?.type
                val status = branch?.statusOnApp
                val timeTillClose = manager.getTimeTillClose()

                // A value of zero or below counts as closed: the blocking overlay shows the next
                // opening time and the inline status line is hidden.
                if (timeTillClose <= 0) {

                    view.findViewById<View>(R.id.viewBranchBlockStatus).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.textViewBranchStatus).visibility = View.INVISIBLE

                    val closesAt = manager.getNextTimeStamp()

                    // standardDays truncates whole days. A timestamp 30 hours ahead gives 1, so
                    // the weekday-and-time message is used. One 5 hours ahead gives 0, so the
                    // time-only message is used. A past timestamp leaves the text empty.
                    val remainingDate = Duration(DateTime.now(), closesAt.dateTime).standardDays
                    val message = if (remainingDate > 0) {
                        view.context.getString(R.string.brand_listing_status_closed_day, closesAt.dateTime.formatted("EEE"), closesAt.dateTime.formatted("h:mm aa"))
                    } else {
                        if (closesAt.dateTime.isAfterNow) {
                            view.context.getString(R.string.brand_listing_status_closed, closesAt.dateTime.formatted("h:mm aa"))
                        } else {
                            ""
                        }
                    }
                    view.findViewById<TextView>(R.id.textViewBranchBlockStatus).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_status_opens_at, 0, 0)
                    view.findViewById<TextView>(R.id.textViewBranchBlockStatus).text = "$message"

                } else {

                    // Checks run in order: a takeaway branch, then a brand outside the delivery
                    // zone, then the "busy" or "pending" status strings, then closing soon. Only
                    // the first match applies.
                    if (type == OrderType.TAKEAWAY) {
                        setDeliveryZone(OrderType.TAKEAWAY)
                    } else {
                        if (!brand.isDeliveryZone) {
                            // Type may be null here, which setDeliveryZone treats as delivery-only
                            // and shows the no-delivery message.
                            setDeliveryZone(type)
                        } else {

                            if (status == "busy") {
                                view.findViewById<View>(R.id.viewBranchBlockStatus).visibility = View.GONE
                                view.findViewById<TextView>(R.id.textViewBranchStatus).visibility = View.VISIBLE
                                view.findViewById<TextView>(R.id.textViewBranchStatus).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_status_busy, 0, 0, 0)
                                view.findViewById<TextView>(R.id.textViewBranchStatus).text = view.context.getString(R.string.brand_listing_status_busy)
                            } else if (status == "pending") {
                                view.findViewById<View>(R.id.viewBranchBlockStatus).visibility = View.GONE
                                view.findViewById<TextView>(R.id.textViewBranchStatus).visibility = View.VISIBLE
                                view.findViewById<TextView>(R.id.textViewBranchStatus).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_status_pending, 0, 0, 0)
                                view.findViewById<TextView>(R.id.textViewBranchStatus).text = view.context.getString(R.string.brand_listing_status_pending)
                            } else {
                                // Values from 1 to 59 show the closing-soon line. Anything larger
                                // keeps the card plain, with the status line INVISIBLE so it still
                                // takes up its space.
                                if (timeTillClose in 1..59) {
                                    view.findViewById<View>(R.id.viewBranchBlockStatus).visibility = View.GONE
                                    view.findViewById<TextView>(R.id.textViewBranchStatus).visibility = View.VISIBLE
                                    view.findViewById<TextView>(R.id.textViewBranchStatus).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_status_closing_soon, 0, 0, 0)
                                    view.findViewById<TextView>(R.id.textViewBranchStatus).text = view.context.getString(R.string.brand_listing_status_closes_soon)
                                } else {
                                    view.findViewById<View>(R.id.viewBranchBlockStatus).visibility = View.GONE
                                    view.findViewById<TextView>(R.id.textViewBranchStatus).visibility = View.INVISIBLE
                                }
                            }
                        }
                    }
                }
            }

        }

        /**
         * Covers the card with the blocking overlay and hides the promo and favourite icons.
         * Takeaway and delivery-and-takeaway branches get the takeaway message; every other type,
         * including null, gets the no-delivery message.
         */
        private fun setDeliveryZone(type: OrderType?) {
            view.findViewById<View>(R.id.viewBranchBlockStatus).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.textViewBranchStatus).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.imageViewPromoCodeIcon).visibility = View.GONE
            view.findViewById<ImageView>(R.id.imageViewFavouriteIcon).visibility = View.GONE

            if (type == OrderType.TAKEAWAY || type == OrderType.DELIVERY_AND_TAKEAWAY) {
                view.findViewById<TextView>(R.id.textViewBranchBlockStatus).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_status_takeaway, 0, 0)
                view.findViewById<TextView>(R.id.textViewBranchBlockStatus).text = view.context.getString(R.string.brand_listing_status_no_zone_takeaway)
            } else {
                view.findViewById<TextView>(R.id.textViewBranchBlockStatus).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_status_no_delivery, 0, 0)
                view.findViewById<TextView>(R.id.textViewBranchBlockStatus).text = view.context.getString(R.string.restaurant_details_status_no_zone_delivery)
            }
        }
    }
}
