/*
 * Shows a bottom sheet where the user picks cash, card, debit card or skip cash for the current
 * brand, and lists saved cards fetched through CardViewModel. Once the view is created, the card
 * list is wired to CardViewModel's live data and a fetch is started. Options the brand, or for
 * cash and skip cash the constructor flag, does not accept are greyed out and covered. Tapping an
 * option goes through selectPaymentMethod, which restyles every option, reports the method through
 * PaymentMethodsInterface and dismisses. Tapping a saved card in the list reports CARD directly
 * and dismisses.
 */
package com.midarex.foodak2020.ui.card

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.card.Card
import com.midarex.foodak2020.models.cart.PaymentMethod
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import kotlinx.android.synthetic.main.dialog_payment_methods.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * selectPaymentMethodsOptions gates only the cash and skip cash options; the brand's flags gate
 * each of the four options.
 */
class PaymentMethodsDialog(
    private val paymentMethodsInterface: PaymentMethodsInterface,
    private val selectPaymentMethodsOptions: Boolean,
    private val currentBrandSelected: Brand,
    private val onCardSelected: ((Card) -> Unit)? = null
) :
    BottomSheetDialogFragment() {

    /**
     * Last resolved method; setupPaymentMethodsOptions clears it when the matching option is
     * unavailable for the brand.
     */
    private var paymentMethod: PaymentMethod? = null
    /**
     * Set only from the card passed to selectPaymentMethod, so any method chosen without a card
     * leaves it null.
     */
    private var selectedPaymentCardId: Long? = null
    /**
     * Created in setupPaymentMethodsOptions; its callback feeds the chosen card back into
     * selectPaymentMethod.
     */
    private var selectCardsDialog: CardsDialog? = null
    private val cardViewModel: CardViewModel by viewModel()
    private val cartViewModel: CartViewModel by viewModel()
    /**
     * Set together with isDebitCardSelected by the card and debit card listeners, so at most one
     * of the two is true.
     */
    private var isCardSelected = false
    private var isDebitCardSelected = false

    /**
     * A saved card tap skips selectPaymentMethod, so it neither updates cartViewModel nor restyles
     * the option views.
     */
    private val adapter = CardsCheckoutListAdapter(
        {
            onCardSelected?.invoke(it)
            paymentMethodsInterface.selectedPayment(PaymentMethod.CARD)
            dismiss()
        }
    )

    /**
     * Passes the id, including null, straight to the list adapter.
     */
    fun setSelectedCardId(cardId:Long?){
        adapter.setSelectedCard(cardId)
    }

    /**
     * Brand flags are read once at construction, so later changes to the brand object are not
     * reflected here.
     */
    private var brandAcceptsCash: Boolean = currentBrandSelected.cash
    private var brandAcceptsCard: Boolean = currentBrandSelected.card
    private var brandAcceptsSkipCash: Boolean = currentBrandSelected.skipCash
    private var brandAcceptsDebitCard: Boolean = currentBrandSelected.debitCard

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style must be set in onCreate, before the dialog is built, to take effect.
        setStyle(
            STYLE_NO_TITLE,
            R.style.TransparentDialogStyle
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Transparent window background lets the layout's own rounded background show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_payment_methods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is attached and the observer registered before getCards runs, so a Loaded
        // result has a list to fill.
        recyclerViewCards.adapter = adapter
        cardViewModel.cardStateLiveData.observe(this, Observer {
            handleCardsState(it)
        })
        cardViewModel.getCards()
        setupViews()
    }

    private fun setupViews() {
        setupPaymentMethodsOptions(selectPaymentMethodsOptions)
        imageViewClose.setOnClickListener {
            dismiss()
        }
    }

    private fun setupPaymentMethodsOptions(enableCash: Boolean) {

        // Cash is enabled only when both flags are true; for example enableCash true with brand
        // cash false shows the disable overlay.
        if (!(enableCash && brandAcceptsCash)) {
            textViewCashMethod.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.background_rounded_grey)
            textViewCashMethod.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_money,
                0,
                0,
                0
            )
            // Drops a stale cash selection so it is not kept for a brand that cannot take it.
            if (paymentMethod == PaymentMethod.CASH) {
                paymentMethod = null
            }
            disableCashView.visibility=View.VISIBLE
        }
        else{
            disableCashView.visibility=View.GONE
        }


        // Card and debit card depend only on the brand, not on enableCash.
        if (!brandAcceptsCard) {
            textViewCardMethod.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.background_rounded_grey)
            textViewCardMethod.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_credit_card,
                0,
                0,
                0
            )
            if (paymentMethod == PaymentMethod.CARD) {
                paymentMethod = null
            }
            disableCardView.visibility=View.VISIBLE
        }
        else{
            disableCardView.visibility=View.GONE
        }

        if (!brandAcceptsDebitCard) {
            textViewDebitCardMethod.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.background_rounded_grey)
            textViewDebitCardMethod.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_credit_card,
                0,
                0,
                0
            )
            if (paymentMethod == PaymentMethod.DEBIT_CARD) {
                paymentMethod = null
            }
            disableDebitCardView.visibility=View.VISIBLE
        }
        else{
            disableDebitCardView.visibility=View.GONE
        }


        // Same condition shape as cash, written as the negated pair: either flag false disables
        // skip cash.
        if (!enableCash || !brandAcceptsSkipCash) {
            textViewSkipCashMethod.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.background_rounded_grey)
            textViewSkipCashMethod.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_skipcash,
                0,
                0,
                0
            )
            if (paymentMethod == PaymentMethod.SKIP_CASH) {
                paymentMethod = null
            }
            disableSkipCashView.visibility=View.VISIBLE
        }
        else{
            disableSkipCashView.visibility=View.GONE
        }

        // Arguments are in the order cash, card, skipCash, debitCard.
        textViewCashMethod.setOnClickListener {
            selectPaymentMethod(true, null, false,false)
        }
        textViewSkipCashMethod.setOnClickListener {
            selectPaymentMethod(false, null, true,false)

            // Shown after selectPaymentMethod has already reported skip cash and dismissed this
            // sheet.
            MessageDialog(
                requireContext(),
                getString(R.string.cart_payment_method_label_skip_cash),
                getString(R.string.cart_payment_method_message_skip_cash)
            )
        }
        selectCardsDialog = CardsDialog(
            onCardSelected = {
                selectPaymentMethod(false, it, false,false)
            }
        )

        // Plain card tap passes no card, so the method resolves to CARD and is pushed to
        // cartViewModel.
        textViewCardMethod.setOnClickListener {
            isCardSelected = true
            isDebitCardSelected = false
            selectPaymentMethod(false, null, false,false)
        }

        textViewDebitCardMethod.setOnClickListener {
            isDebitCardSelected = true
            isCardSelected = false
            selectPaymentMethod(false,null,false,true)
        }


    }

    /**
     * Resolves the method by precedence cash, then skipCash, then debitCard, else CARD; null for
     * skipCash or debitCard counts as false. For example (false, null, false, true) gives
     * DEBIT_CARD, and (false, card, false, false) gives CARD.
     */
    private fun selectPaymentMethod(cash: Boolean, card: Card? = null, skipCash: Boolean?,debitCard:Boolean?) {

        // Labels are reset first; the card label is replaced below by the card's last four digits
        // when a card is given.
        textViewCardMethod.setText(R.string.cart_payment_method_select_card)

        textViewDebitCardMethod.setText(R.string.cart_payment_method_select_debit_card)



        paymentMethod =
            if (cash)
                PaymentMethod.CASH
            else if (skipCash == true)
                PaymentMethod.SKIP_CASH
            else if (debitCard == true)
                PaymentMethod.DEBIT_CARD
            else
                PaymentMethod.CARD

        textViewCashMethod.background = ContextCompat.getDrawable(
            requireContext(),
            if (cash) R.drawable.background_rounded_blue else R.drawable.background_rounded_grey
        )

        textViewCashMethod.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_money,
            0,
            if (cash) R.drawable.ic_check else 0,
            0
        )

        // Highlighted exactly when the method resolved to CARD.
        textViewCardMethod.background = ContextCompat.getDrawable(
            requireContext(),
            if (!cash && skipCash != true && debitCard != true) R.drawable.background_rounded_blue else R.drawable.background_rounded_grey
        )

        // Highlighted only when the method resolved to DEBIT_CARD.
        textViewDebitCardMethod.background = ContextCompat.getDrawable(
            requireContext(),
            if(!cash && skipCash != true && debitCard == true) R.drawable.background_rounded_blue
            else R.drawable.background_rounded_grey
        )

        textViewSkipCashMethod.background = ContextCompat.getDrawable(
            requireContext(),
            if (skipCash != true) R.drawable.background_rounded_grey else R.drawable.background_rounded_blue
        )

        textViewSkipCashMethod.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_skipcash,
            0,
            if (skipCash == true) R.drawable.ic_check else 0,
            0
        )
        // Only selections without a card object reach cartViewModel.setPayments.
        if (card != null) {
            textViewCardMethod.text = card.lastFourDigits
        } else {
            // paymentMethod was just assigned a non-null value above, so the assertion holds.
            cartViewModel.setPayments(paymentMethod!!)
        }
        selectedPaymentCardId = card?.id
        // Keeps the cards dialog's highlight in step with the chosen card, or clears it with null.
        selectCardsDialog?.setSelectedCardId(selectedPaymentCardId)


        // Left icon is visa_logo for a "Visa" card type, mastercard_logo for any other card, and
        // the generic card icon when no card is given.
        textViewCardMethod.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (card?.cardType == "Visa") R.drawable.visa_logo else if (card != null) R.drawable.mastercard_logo else R.drawable.ic_credit_card,
            0,
            if (!cash && skipCash != true && debitCard != true) R.drawable.ic_check else 0,
            0
        )

        textViewDebitCardMethod.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_credit_card,
            0,
            if(!cash && skipCash != true && debitCard == true) R.drawable.ic_check else 0,
            0
        )

        // The caller is told the method before the sheet closes.
        paymentMethodsInterface.selectedPayment(paymentMethod!!)
        dismiss()
    }

    /**
     * Maps each async state to the progress bar, error handling or the saved cards list.
     */
    private fun handleCardsState(cardsState: CardState) {
        when (cardsState.state) {
            AsyncState.Init -> {
                showLoadingList(false)
            }
            AsyncState.Loading -> {
                showLoadingList(true)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)
                // Errors are forwarded only when the host is a BaseActivity; otherwise only the
                // progress bar is hidden.
                if (context is BaseActivity) {
                    (context as BaseActivity).handleError(cardsState.state.failed)
                }
            }
            is AsyncState.Loaded -> {
                showLoadingList(false)
                // The list is handed over before the empty check; a null or empty result hides the
                // label and the list, and nothing here shows them again.
                adapter.setList(cardsState.state.result)
                if (cardsState.state.result == null || cardsState.state.result!!.isEmpty()) {
                    textViewSavedCardsLabel.visibility = View.GONE
                    recyclerViewCards.visibility = View.GONE

                }
            }
        }
    }

    /**
     * Hidden with GONE, so the progress bar takes no space when not loading.
     */
    private fun showLoadingList(shouldShow: Boolean) {
        progressBar.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Implemented by the caller to receive the final method; every selection path in this class
     * calls it once before dismissing.
     */
    interface PaymentMethodsInterface {

        fun selectedPayment(paymentMethod: PaymentMethod)
    }
}
