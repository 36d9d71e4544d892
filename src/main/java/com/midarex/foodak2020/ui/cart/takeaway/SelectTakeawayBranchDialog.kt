/*
 * A bottom-sheet dialog that lists takeaway branches through a BranchesListAdapter built from the
 * caller's selectBranch callback. The layout is inflated and attached while the dialog is
 * constructed, so setBranches and showLoadingList work as soon as the dialog exists.
 */
package com.midarex.foodak2020.ui.cart.takeaway

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.NearestBranch
import kotlinx.android.synthetic.main.dialog_select_branch.view.*

class SelectTakeawayBranchDialog(context: Context, inflater: LayoutInflater,
                                 selectBranch: (NearestBranch) -> Unit) : BottomSheetDialog(context, R.style.TransparentDialogStyle) {
    private val view = inflater.inflate(R.layout.dialog_select_branch, null)
    val adapter = BranchesListAdapter(selectBranch)

    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        // Clears the window background so that, with the transparent dialog style, only the
        // inflated layout's own drawing shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(view)
        view.recyclerViewBranches.adapter = adapter
    }

    fun setBranches(list: List<NearestBranch>) {
        adapter.setList(list)
    }

    fun showLoadingList(shouldShow: Boolean) {
        view.progressLoading.visibility = if(shouldShow) View.VISIBLE else View.GONE
    }
}
