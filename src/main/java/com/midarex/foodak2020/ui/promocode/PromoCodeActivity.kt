/*
 * Lists the promo codes available for the cart's brand and lets the user pick one or type one in,
 * then returns the validated code to the caller as an activity result. The cart observed from
 * CartViewModel sets brandId and totalAmount and starts the list load. Row taps, the apply button
 * and swipe-to-refresh all go through PromoCodeViewModel, whose two LiveData streams drive the
 * list state and the validation outcome. A valid code finishes the screen with RESULT_OK. An
 * invalid brand, or an expired or invalid code, opens a dialog and keeps the screen open.
 */
package com.midarex.foodak2020.ui.promocode

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.promocode.PromoCode
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.uihandler.EmptyStateHandler
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler
import org.koin.androidx.viewmodel.ext.android.viewModel

class PromoCodeActivity : BaseActivity(R.layout.activity_promo_code_list) {
    companion object {
        const val PROMO_CODE_REQUEST_CODE = 1
        /**
         * Intent extra key under which the validated promo code is returned with RESULT_OK.
         */
        const val PROMOCODE = "promoCode"
    }

    private val promoCodeViewModel by viewModel<PromoCodeViewModel>()
    private val cartViewModel by viewModel<CartViewModel>()

    /**
     * Filled from the cart's order in initializeCartData; the 0 and 0.0 defaults would be sent as
     * they are if a refresh or validation ran before the cart arrived.
     */
    private var brandId: Long? = 0
    private var totalAmount: Double? = 0.0

    private var loadingDialog: ProgressDialog? = null

    /**
     * Lazy, so the view lookup happens on first use, after the layout exists, not while the
     * activity is being constructed.
     */
    private val emptyStateHandler by lazy {
        val view = findViewById<TextView>(R.id.textViewEmptyStatePromoCode)
        EmptyStateHandler(R.string.empty_state_message_promo_code, R.drawable.ic_no_promo_code, view)
    }
    private val listLoaderHandler by lazy {
        ListLoaderHandler(
                arrayListOf(findViewById<LinearLayout>(R.id.linearLayoutLoading))
        )
    }

    /**
     * The adapter's click callback forwards the tapped promo code to onRowSelected.
     */
    private val promoCodeListAdapter = PromoCodeListAdapter {
        onRowSelected(it)
    }

    /**
     * The result does not come back from this call; it arrives later through
     * validatePromoCodeStateLiveData. Throws if the tapped code has a null promoCodeId.
     */
    internal fun onRowSelected(promoCode: PromoCode) {
        promoCodeViewModel.validatePromoCode(brandId!!, promoCode.promoCodeId!!, totalAmount!!)
    }

    override fun setupViews() {
        setToolbar(findViewById(R.id.toolbar), true)

        findViewById<TextView>(R.id.textViewToolbarTitle).setText(R.string.promo_code_title)

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setColorSchemeColors(ContextCompat.getColor(this@PromoCodeActivity, R.color.colorAccent))
            setOnRefreshListener { promoCodeViewModel.getPromoCode(brandId!!) }
        }

        findViewById<RecyclerView>(R.id.recyclerViewPromoCode).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = promoCodeListAdapter
        }

        // Each cart emission refreshes brandId and totalAmount and reloads the list.
        cartViewModel.cartLiveData.observe(this) {
            initializeCartData(it)
        }
        promoCodeViewModel.promoCodeItemStateLiveData.observe(this) {
            handlePromoCodeState(it)
        }

        promoCodeViewModel.validatePromoCodeStateLiveData.observe(this) {
            handleValidatePromoCodeState(it)
        }

        findViewById<TextInputEditText>(R.id.editTextEnterPromoCode).apply {
            addTextChangedListener(object : TextWatcher {
                // The trimmed text is checked, so input made only of spaces, e.g. "  ", leaves
                // Apply disabled.
                override fun afterTextChanged(p0: Editable?) {
                    this@PromoCodeActivity.findViewById<MaterialButton>(R.id.buttonApplyPromoCode).isEnabled = getPromoCodeId().isNotEmpty()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }
            })
        }

        findViewById<MaterialButton>(R.id.buttonApplyPromoCode).setOnClickListener {
            // The typed code is trimmed before sending, e.g. " SAVE10 " goes out as "SAVE10".
            promoCodeViewModel.validatePromoCode(brandId!!, getPromoCodeId(), totalAmount!!)
        }
    }

    private fun getPromoCodeId() = findViewById<TextInputEditText>(R.id.editTextEnterPromoCode).text.toString().trim()


    private fun initializeCartData(cart: Cart?) {
        // Throws if the cart or its cartOrder is null; once the !! passes, the compiler treats
        // cart as non-null, so the next line reads it directly.
        this.brandId = cart?.cartOrder!!.brand
        this.totalAmount = cart.cartOrder!!.price

        promoCodeViewModel.getPromoCode(brandId!!)
    }

    private fun handlePromoCodeState(promoCodeItemState: PromoCodeItemState) {
        // Init and any other state fall to the empty else branch and change nothing on screen.
        when (val state = promoCodeItemState.state) {
            is AsyncState.Loading -> {
                showLoadingList(true)
                emptyStateHandler.showEmptyList(false)
            }
            is AsyncState.Loaded -> {
                showLoadingList(false)

                emptyStateHandler.showEmptyList(state.result.isEmpty())
                promoCodeListAdapter.submitList(state.result)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)

                // The empty message shows only when nothing is listed yet, so a failed refresh
                // leaves earlier results visible; the error still goes to handleError with its
                // action.
                val showEmpty = promoCodeListAdapter.itemCount == 0
                emptyStateHandler.showEmptyList(showEmpty, state.failed)
                handleError(state.failed, state.action)
            }
            else -> {}
        }
    }

    private fun handleValidatePromoCodeState(validatePromoCodeState: ValidatePromoCodeState) {
        when (val state = validatePromoCodeState.state) {
            is AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)

                // invalidBrand is checked first, so a result flagged as both wrong brand and
                // expired shows only the brand dialog. Each dialog shows itself when constructed.
                when {
                    state.result.invalidBrand -> {
                        PromoCodeInvalidBrandDialog(this)
                    }
                    state.result.expiredPromoCode || state.result.invalidPromoCode -> {
                        PromoCodeInvalidOrExpiredDialog(this)
                    }
                    else -> {
                        setResult(Activity.RESULT_OK, Intent().putExtra(PROMOCODE, state.result.promoCode))
                        finish()
                    }
                }
            }
            is AsyncState.Failed -> {
                showLoading(false)

                handleError(state.failed, state.action)
            }
            else -> {}
        }
    }

    private fun showLoading(shouldShow: Boolean) {
        when {
            // The first true only constructs the ProgressDialog and does not call show() here.
            // Later true calls reuse and show it, and false only dismisses it, keeping the
            // instance.
            shouldShow && loadingDialog == null -> loadingDialog = ProgressDialog(this)
            shouldShow -> loadingDialog?.show()
            else -> loadingDialog?.dismiss()
        }
    }

    private fun showLoadingList(shouldShow: Boolean) {
        // The list loader appears only on a first load: not during a swipe refresh, which has its
        // own spinner, and not when rows already exist. For example, a refresh with 5 rows listed
        // shows no loader.
        listLoaderHandler.showLoading(
                shouldShow &&
                        !findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing &&
                        promoCodeListAdapter.itemCount == 0
        )
        // Ending a load also stops the swipe spinner.
        if (!shouldShow && findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }
}
