/*
 * Binds a fixed list of VoucherBrands entries to rows showing each brand's logo and name. Row
 * clicks hand the brand to BrandsListInterface. getItemCount and getItem index straight into the
 * list given at construction, so the shown items change only with a new adapter.
 */
package com.midarex.foodak2020.ui.voucher.bottomsheet.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.voucher.VoucherBrands
import com.midarex.foodak2020.utils.glide.load

class BrandsVoucherListAdapter(
	private val brandsInterface: BrandsListInterface,
	private val voucherBrands: List<VoucherBrands>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return ViewHolder(
			LayoutInflater.from(parent.context).inflate(
				R.layout.item_brand_voucher,
				parent,
				false
			)
		)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val voucherBrand = getItem(position)
		// Binding throws if an item has no brand. A brand without a logo shows the placeholder.
		val brand = voucherBrand.brand!!
		// A missing logo is passed as an empty URL. The placeholder shows while loading, and
		// onFailed sets it again if loading fails.
		holder.itemView.findViewById<ImageView>(R.id.imageViewRestaurant).load(
			centerCrop = true,
			imageUrl = brand.logo ?: "",
			resize = 64,
			onFailed = {
				holder.itemView.findViewById<ImageView>(R.id.imageViewRestaurant)
					.setImageResource(R.drawable.ic_user_placeholder)
			},
			placeholder = R.drawable.ic_user_placeholder
		)
		holder.itemView.findViewById<AppCompatTextView>(R.id.textViewBrandName).text = brand.name
		// The listener captures this binding's brand, and rebinding replaces it, so a recycled row
		// reports its current brand.
		holder.itemView.setOnClickListener { brandsInterface.redirectToBrand(brand) }
	}

	override fun getItemCount() = voucherBrands.size

	private fun getItem(position: Int) = voucherBrands[position]

	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

	/**
	 * The host implements this to receive the brand of the tapped row.
	 */
	interface BrandsListInterface {
		fun redirectToBrand(brand: Brand)
	}

}
