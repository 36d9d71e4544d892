/*
 * Shows a paged list of vouchers, one card per item, and routes taps to one of two optional
 * callbacks depending on whether a brand filter is set. The adapter keeps the current brand id and
 * passes it into each ViewHolder on bind. The holder stores the voucher, the brand id and a
 * selectable flag, which its click listener reads later; that listener is set up once, when the
 * holder is created. With a brand set, a voucher is selectable when it lists that brand or covers
 * all brands, and taps on cards that are not selectable are dropped. Each card also hosts a
 * horizontal brand strip filled from the voucher's brands.
 */
package com.midarex.foodak2020.ui.voucher

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.models.voucher.VoucherBrands
import com.midarex.foodak2020.ui.restaurant.RecyclerViewOverlapDecoration
import com.midarex.foodak2020.utils.extensions.formatted
import com.midarex.foodak2020.utils.extensions.hide
import com.midarex.foodak2020.utils.extensions.show
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.extensions.toDate
import kotlinx.android.synthetic.main.item_voucher.view.*

class VoucherListAdapter(
    private val onVoucherSelected: ((Voucher) -> Unit)? = null,
    private val onVoucherClick: ((Voucher) -> Unit)? = null
) : PagedListAdapter<Voucher, VoucherListAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Rows are matched by id, and a row counts as unchanged only when the whole Voucher is
         * equal.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Voucher>() {
            override fun areItemsTheSame(oldItem: Voucher, newItem: Voucher): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Voucher, newItem: Voucher): Boolean {
                return oldItem == newItem
            }

            // Returning a non-null payload on every content change lets RecyclerView rebind the
            // existing holder in place, instead of cross-fading between an old and a new view.
            override fun getChangePayload(oldItem: Voucher, newItem: Voucher): Any? {
                return Any()
            }
        }
    }

    // Brand filter handed to every holder on bind; changing it does not refresh rows already on
    // screen, which pick it up only when they are rebound.
    private var currentBrandId: Long? = null
    fun setCurrentBrand(brandId: Long?) {
        currentBrandId = brandId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_voucher, parent, false),
            onVoucherSelected, onVoucherClick
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for placeholder positions, and bind turns those into an invisible
        // row.
        val item: Voucher? = getItem(position)

        holder.bind(item, currentBrandId)
    }

    class ViewHolder(
        view: View,
        onVoucherSelected: ((Voucher) -> Unit)?,
        onVoucherClick: ((Voucher) -> Unit)?,
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Last bound state, read by the click listener from init, which lives across binds.
         */
        private lateinit var voucher: Voucher
        private var currentBrandId: Long? = null
        private var selectable: Boolean = false

        init {
            with(itemView) {
                this.setOnClickListener {
                    // Ignore clicks until a voucher has been bound
                    if (this@ViewHolder::voucher.isInitialized) {
                        // A set brand plus a match reports a selection, and no brand reports a
                        // plain click; a set brand with no match runs neither callback.
                        voucher.also { item: Voucher ->
                            if (currentBrandId != null && selectable) {
                                onVoucherSelected?.invoke(item)
                            } else {
                                if (currentBrandId == null) {
                                    onVoucherClick?.invoke(item)
                                }
                            }
                        }
                    }
                }

                this.recyclerViewBrands.setHasFixedSize(true)
                recyclerViewBrands.addItemDecoration(RecyclerViewOverlapDecoration(35))

                val manager = LinearLayoutManager(
                    recyclerViewBrands.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )

                val r: Resources = recyclerViewBrands.resources
                val resources = r.configuration
                // Reverse layout and stack from end are switched on only for right-to-left
                // configurations; otherwise the strip keeps the manager's defaults.
                if (resources.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    manager.reverseLayout = true
                    manager.stackFromEnd = true
                }
                recyclerViewBrands.layoutManager = manager
            }
        }

        fun bind(item: Voucher?, currentBrandId: Long?) {
            item?.let { voucher ->
                this.currentBrandId = currentBrandId
                this.itemView.visibility = View.VISIBLE
                this.voucher = voucher

                // Copies the brands into a fresh list, so a null brand list behaves as an empty
                // one.
                val brands = arrayListOf<VoucherBrands>().apply { addAll(voucher.voucherBrands ?: arrayListOf()) }

                if (this.voucher.allBrands) {
                    this.itemView.imageViewForAllBrands.show()
                    this.itemView.recyclerViewBrands.hide()
                } else {
                    // INVISIBLE rather than GONE keeps the space of the all-brands image.
                    this.itemView.imageViewForAllBrands.visibility = View.INVISIBLE
                    this.itemView.recyclerViewBrands.show()
                    // Shows at most four brands: for six brands the adapter gets four,
                    // showViewMoreCard true and extraBrands 2. With four or fewer brands,
                    // extraBrands is zero or negative and the flag is false.
                    this.itemView.recyclerViewBrands.adapter = VoucherBrandsViewAdapter(
                        voucherBrands = brands.take(4),
                        showViewMoreCard = brands.size > 4,
                        extraBrands = brands.size - 4
                    )
                }

                itemView.textViewDescription.text = voucher.name

                // Without a brand filter nothing is selectable. With one, for example brand 7, the
                // card is selectable if any listed brand has id 7 or the voucher covers all
                // brands.
                this.selectable = if (this.currentBrandId != null) {
                    (brands.find { it.brand?.id == this.currentBrandId } != null) || voucher.allBrands
                } else false

                // The inactive overlay covers cards that cannot be chosen for the current brand.
                this.itemView.viewInActive.visibility = if (this.currentBrandId != null && !this.selectable) View.VISIBLE else View.GONE
                
                val discount = voucher.amount.toCurrency(itemView.context.getString(R.string.common_text_currency))
                this.itemView.textViewDiscount.text =
                    itemView.context.getString(R.string.voucher_off_amount, discount)

                // Expiry arrives as yyyy-MM-dd and is shown with the pattern MMM dd-yy; a null
                // expiry date leaves the text null.
                this.itemView.textViewExpireDate.text =
                    voucher.expiryDate?.toDate("yyyy-MM-dd")?.formatted("MMM dd-yy")
            } ?: kotlin.run {
                // Placeholder rows keep their space in the list but are hidden; the holder's
                // previously stored voucher and flags are left unchanged.
                this.itemView.visibility = View.INVISIBLE
            }
        }
    }
}
