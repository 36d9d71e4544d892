/*
 * Shows a voucher's description and a three-column grid of its brands in a bottom sheet dialog.
 * onCreate applies a no-title transparent style, onCreateView clears the window background and
 * inflates the layout, and onViewCreated builds the grid. onViewCreated also registers a show
 * listener that opens the sheet fully expanded. Taps on a brand go to the callback passed in,
 * through BrandsVoucherListAdapter.
 */
package com.midarex.foodak2020.ui.voucher.bottomsheet

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.ui.voucher.bottomsheet.adapter.BrandsVoucherListAdapter

class BrandsListingBottomSheet(
	private val brandsListInterface: BrandsVoucherListAdapter.BrandsListInterface,
	private val voucher: Voucher
) : BottomSheetDialogFragment() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NO_TITLE, R.style.TransparentDialogStyle)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		return inflater.inflate(R.layout.bottomsheet_brands_listing, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The listener is set before the dialog is shown, so it runs on first show and skips the
		// collapsed peek height.
		dialog?.setOnShowListener { expandBottomSheet(it) }

		// voucherBrands must be non-null here; a voucher with a null brand list throws when the
		// view is created.
		val adapter = BrandsVoucherListAdapter(brandsListInterface, voucher.voucherBrands!!)
		view.findViewById<TextView>(R.id.textViewVoucherDescription).text = voucher.description
		view.findViewById<RecyclerView>(R.id.recyclerViewBrands).apply {
			layoutManager = GridLayoutManager(requireContext(), 3)
			this.adapter = adapter
		}
	}

	companion object {
		/**
		 * Both the cast and the non-null assertion throw if the dialog is not a BottomSheetDialog
		 * or has no Material design_bottom_sheet container.
		 */
		private fun expandBottomSheet(di: DialogInterface) {
			val bottomSheetDialog = di as BottomSheetDialog
			val bottomSheet =
				bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
			val behavior = BottomSheetBehavior.from<FrameLayout?>(bottomSheet!!)
			behavior.state = BottomSheetBehavior.STATE_EXPANDED
		}
	}

}
