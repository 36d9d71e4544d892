/*
 * Turns a ConstraintLayout into a bottom sheet that lists up to four cashback rules. Each rule has
 * a minimum and an earned amount. The constructor fills the rows once from the list it is given,
 * and nothing in this class changes them later. Whether the sheet is open is tracked only by the
 * close icon's visibility: openBottomSheet shows or hides that icon together with the rules
 * container, and it moves the sheet between its expanded and collapsed states. The header toggles
 * the sheet by reading that icon back.
 */
package com.midarex.foodak2020.ui.cashback

import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.CashbackRuleRanges
import com.midarex.foodak2020.utils.extensions.hide
import com.midarex.foodak2020.utils.extensions.isVisible
import com.midarex.foodak2020.utils.extensions.px
import com.midarex.foodak2020.utils.extensions.show

class CashbackWidget(cashbackList: List<CashbackRuleRanges>, private val layout: ConstraintLayout) {
    private val sheetBehavior: BottomSheetBehavior<ConstraintLayout> =
        BottomSheetBehavior.from(layout)

    init {
        // Height the sheet keeps visible when collapsed, so the header can still be tapped.
        sheetBehavior.peekHeight = 45.px()
        // The widget starts expanded, with the rules showing.
        openBottomSheet(true)
        layout.findViewById<ConstraintLayout>(R.id.constraintLayoutHeader).setOnClickListener {
            // A visible close icon means the sheet is open, so a tap closes it, and the reverse
            // when the icon is hidden.
            openBottomSheet(!layout.findViewById<ImageView>(R.id.imageViewClose).isVisible())
        }
        // Position in the list picks the row: indexes 0 to 3 fill rows 1 to 4, and the when has no
        // branch for any later entry, so those entries are not shown. An empty list leaves every
        // row as the layout defines it. Rows 2 to 4 are made visible only when the list has an
        // entry for them, while row 1 is never shown or hidden here.
        cashbackList.forEachIndexed { index, cashbackItem ->
            when (index) {
                0 -> {
                    // With exactly one rule, row 1 becomes horizontal and uses the single-amount
                    // wording. With two or more, the else branch keeps the row's layout
                    // orientation and uses the general wording, as rows 2 to 4 do.
                    if (cashbackList.size == 1) {
                        layout.findViewById<LinearLayoutCompat>(R.id.linearLayoutRule1).orientation =
                            LinearLayoutCompat.HORIZONTAL
                        layout.findViewById<AppCompatTextView>(R.id.textViewRule1Description).text =
                            layout.context.getString(
                                R.string.cashback_amount_single,
                                cashbackItem.min.toString()
                            )
                        // The changed params are assigned back to the view so the new margins take
                        // effect.
                        layout.findViewById<AppCompatTextView>(R.id.textViewRule1Description).layoutParams =
                            (layout.findViewById<AppCompatTextView>(R.id.textViewRule1Description).layoutParams
                                    as LinearLayoutCompat.LayoutParams).apply {
                                setMargins(5.px(), 13.px(), 5.px(), 13.px())
                            }
                    } else {
                        layout.findViewById<AppCompatTextView>(R.id.textViewRule1Description).text =
                            layout.context.getString(
                                R.string.cashback_amount,
                                cashbackItem.min.toString()
                            )
                    }
                    // The earned amount is filled in for row 1 whatever the list size.
                    layout.findViewById<AppCompatTextView>(R.id.textViewRule1EarnAmount).text =
                        layout.context.getString(
                            R.string.cashback_earn_amount,
                            cashbackItem.earned.toString()
                        )
                }
                1 -> {
                    layout.findViewById<LinearLayoutCompat>(R.id.linearLayoutRule2).show()
                    layout.findViewById<AppCompatTextView>(R.id.textViewRule2Description).text =
                        layout.context.getString(
                            R.string.cashback_amount,
                            cashbackItem.min.toString()
                        )
                    layout.findViewById<AppCompatTextView>(R.id.textViewRule2EarnAmount).text =
                        layout.context.getString(
                            R.string.cashback_earn_amount,
                            cashbackItem.earned.toString()
                        )
                }
                2 -> {
                    layout.findViewById<LinearLayoutCompat>(R.id.linearLayoutRule3).show()
                    layout.findViewById<AppCompatTextView>(R.id.textViewRule3Description).text =
                        layout.context.getString(
                            R.string.cashback_amount,
                            cashbackItem.min.toString()
                        )
                    layout.findViewById<AppCompatTextView>(R.id.textViewRule3EarnAmount).text =
                        layout.context.getString(
                            R.string.cashback_earn_amount,
                            cashbackItem.earned.toString()
                        )
                }
                3 -> {
                    layout.findViewById<LinearLayoutCompat>(R.id.linearLayoutRule4).show()
                    layout.findViewById<AppCompatTextView>(R.id.textViewRule4Description).text =
                        layout.context.getString(
                            R.string.cashback_amount,
                            cashbackItem.min.toString()
                        )
                    layout.findViewById<AppCompatTextView>(R.id.textViewRule4EarnAmount).text =
                        layout.context.getString(
                            R.string.cashback_earn_amount,
                            cashbackItem.earned.toString()
                        )
                }
            }
        }
    }

    /**
     * The rules container and close icon are shown or hidden first, so the icon's visibility
     * always matches the value of open passed in.
     */
    private fun openBottomSheet(open: Boolean) {
        if (open) {
            layout.findViewById<LinearLayoutCompat>(R.id.linearLayoutCashbackRules).show()
            layout.findViewById<ImageView>(R.id.imageViewClose).show()
        } else {
            layout.findViewById<LinearLayoutCompat>(R.id.linearLayoutCashbackRules).hide()
            layout.findViewById<ImageView>(R.id.imageViewClose).hide()
        }
        // The state is set only when it differs. If a close is asked for while the sheet is not
        // expanded, for example while dragging, the state is left as it is and only the rules and
        // icon are hidden.
        if (open && sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else if (!open && sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }
}
