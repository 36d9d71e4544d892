/*
 * Binds the floating cart bar to the current order. Init wires the bar once so that tapping it
 * opens the cart screen. updateView is then called with the order, an optional voucher and the
 * restaurant cashback rules, and it shows, hides and fills the bar's views from them. Voucher
 * fields are cleared whenever no voucher is passed, so repeated calls do not leave earlier
 * discount text behind.
 */
package com.midarex.foodak2020.ui.cart.floating

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Cashback
import com.midarex.foodak2020.models.brand.CashbackRuleRanges
import com.midarex.foodak2020.models.cart.CartOrder
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.utils.extensions.formatDecimal
import com.midarex.foodak2020.utils.extensions.toCurrency

class FloatingCartHandler(
    private val baseView: ConstraintLayout
) {

    init {
        // The click only acts when the view's context is a BaseActivity; otherwise it does
        // nothing. The result returns to that activity under CartActivity.CART_ACTIVITY.
        baseView.findViewById<CardView>(R.id.cartView).setOnClickListener {
            if (it.context is BaseActivity) {
                val activity = (it.context as BaseActivity)
                val cartActivityIntent = Intent(activity, CartActivity::class.java)
                activity.startActivityForResult(
                    cartActivityIntent,
                    CartActivity.CART_ACTIVITY,
                    null
                )
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    fun updateView(
        cartOrder: CartOrder?,
        voucher: Voucher?,
        cashbackRestaurant: Cashback?
    ) {
        // A null order counts as a zero price, so the texts below can still be built.
        val price = cartOrder?.price ?: 0.0
        // The bar is shown only when the order exists and has at least one item; the texts are
        // still updated while it is hidden.
        baseView.findViewById<CardView>(R.id.cartView).isVisible =
            cartOrder != null && !cartOrder.items.isNullOrEmpty()
        val title = price.toCurrency(
            baseView.context.getString(R.string.common_text_currency)
        )
        // This counts units, not lines: two items with quantities 2 and 3 give 5.
        val cartQuantity = cartOrder?.items?.sumBy { it.quantity } ?: 0
        baseView.findViewById<TextView>(R.id.textViewCartAmount).text = baseView.context.getString(
            if (cartQuantity == 1) {
                R.string.cart_text_item
            } else {
                R.string.cart_text_items_label
            }, cartQuantity.toString()
        )
        voucher?.let {
            // The discount is capped at the cart price, so a 50 voucher on a 30 cart shows 30 off
            // and a total of 0, never a negative total.
            val amount = if (price < it.amount) price else it.amount
            baseView.findViewById<ConstraintLayout>(R.id.constraintLayoutVoucher).isVisible = true
            baseView
                .findViewById<TextView>(R.id.textViewAppliedVoucherMessage).text = baseView.context.getString(
                R.string.voucher_cart_floating_message,
                amount.toCurrency(
                    baseView.context.getString(R.string.common_text_currency)
                )
            )
            baseView.findViewById<TextView>(R.id.textViewVoucherOffAmount).text = it.name
            val voucherTitle = (price - amount).toCurrency(
                baseView.context.getString(R.string.common_text_currency)
            )
            // The original total is struck through and the discounted total follows after a space;
            // the span covers only the first title.length characters.
            val spannableString = SpannableString("$title $voucherTitle")
            spannableString.setSpan(StrikethroughSpan(), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            baseView.findViewById<TextView>(R.id.textViewCartPrice).text = spannableString
        } ?: kotlin.run {
            baseView.findViewById<ConstraintLayout>(R.id.constraintLayoutVoucher).isVisible = false
            baseView.findViewById<TextView>(R.id.textViewAppliedVoucherMessage).text = ""
            baseView.findViewById<TextView>(R.id.textViewVoucherOffAmount).text = ""
            baseView.findViewById<TextView>(R.id.textViewCartPrice).text = title
        }
        var cashbackRuleRanges: List<CashbackRuleRanges> = mutableListOf()
        cashbackRestaurant?.let {
            cashbackRuleRanges = it.cashbackRuleRanges ?: mutableListOf()
        }
        // The cashback hint appears only when the last rule's min is above the price; the rules
        // are read in list order.
        if (cashbackRuleRanges.isNotEmpty()) {
            val lastMin = cashbackRuleRanges.last().min
            if (lastMin != null && lastMin > price) {
                baseView.findViewById<TextView>(R.id.textViewCashback).isVisible = true
                (cashbackRuleRanges.find {
                    it.min?.let { min -> min > price } ?: false
                } ?: cashbackRuleRanges.first()).run {
                    val diff = min!! - price
                    baseView.findViewById<TextView>(R.id.textViewCashback).text =
                        baseView.context.getString(
                            R.string.cart_cashback,
                            diff.formatDecimal(),
                            earned.toString()
                        )
                }
            } else {
                baseView.findViewById<TextView>(R.id.textViewCashback).isVisible = false
            }
        } else {
            // A missing restaurant or an empty rule list hides the hint.
            baseView.findViewById<TextView>(R.id.textViewCashback).isVisible = false
        }
    }
}
