/*
 * Shows the nearest branches as rows in a RecyclerView and reports a tapped row's branch through
 * the selectBranch callback. The adapter owns its backing list, and setList replaces that list all
 * at once. Each ViewHolder gets the callback when it is created and remembers the branch from its
 * latest bind, so a recycled row reports the item it currently shows.
 */
package com.midarex.foodak2020.ui.cart.takeaway

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.NearestBranch
import com.midarex.foodak2020.utils.extensions.formatDecimal
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import kotlinx.android.synthetic.main.item_branch.view.*

class BranchesListAdapter(private val selectBranch: (NearestBranch) -> Unit,
                          private val items: ArrayList<NearestBranch> = ArrayList()
) : RecyclerView.Adapter<BranchesListAdapter.ViewHolder>() {

    // Copies the entries into the adapter's own list instead of keeping the caller's list, then
    // redraws every row, since no per-item change is worked out.
    fun setList(items: List<NearestBranch>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_branch, parent, false),
            selectBranch
        )
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class ViewHolder(view: View, onItemClicked: (NearestBranch) -> Unit) :
        RecyclerView.ViewHolder(view) {

        /**
         * bind must set this before the row can be clicked, because the listener registered once
         * in init reads the field on every click.
         */
        private lateinit var branch: NearestBranch

        init {
            itemView.setOnClickListener {
                onItemClicked(branch)
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(item: NearestBranch) {
            branch = item
            val brandLogo = item.brandLogo
            itemView.imageViewItem.load(
                true,
                brandLogo ?: "",
                20,
                onFailed = {
                    itemView.imageViewItem.setImageResource(R.drawable.ic_placeholder_brand)
                },
                placeholder = R.drawable.ic_placeholder_brand
            )
            // Tapping the logo opens it fullscreen; a null brandLogo is passed as an empty string,
            // just as in the load call above.
            itemView.imageViewItem.setOnClickListener {
                itemView.imageViewItem.setFullscreenExpand(arrayListOf(item.brandLogo ?: ""))
            }
            itemView.textViewName.text = item.brandName
            itemView.textViewDetails.text = item.location
            // A null distance is shown as 0.0, passed through formatDecimal into the location-away
            // string.
            itemView.textViewDistance.text =
                itemView.context.getString(R.string.cart_label_type_delivery_location_away,
                    (item.distance ?: 0.0).formatDecimal())
        }
    }
}
