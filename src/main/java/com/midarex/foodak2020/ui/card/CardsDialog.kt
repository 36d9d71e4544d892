/*
 * Bottom-sheet picker that loads the saved cards through CardViewModel, shows them in a list and
 * reports the user's choice through onCardSelected. onViewCreated attaches the adapter to the
 * list, subscribes to the view model's state, asks it to fetch the cards, and then wires the
 * buttons. Each state change shows or hides the loading animation, and the Loaded state fills the
 * adapter. Picking a row passes that Card to the caller, the new-card button passes null, and both
 * then close the sheet.
 */
package com.midarex.foodak2020.ui.card

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.card.Card
import com.midarex.foodak2020.ui.AsyncState
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardsDialog(private val onCardSelected: ((Card?) -> Unit)? = null): BottomSheetDialogFragment() {

    private val cardViewModel: CardViewModel by viewModel()
    /**
     * A tapped row's card goes to the caller first, and the sheet is dismissed afterwards.
     */
    private val adapter = CardsCheckoutListAdapter({ onCardSelected?.invoke(it); dismiss() })

    /**
     * Only forwards the id to the adapter for highlighting. The adapter exists as soon as the
     * fragment is constructed, so this can be called before the view is created.
     */
    fun setSelectedCardId(cardId: Long?) {
        adapter.setSelectedCard(cardId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialogStyle)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window background so that only the inflated layout's own background is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_select_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCards).apply {
            adapter = this@CardsDialog.adapter
        }

        // Subscribing before getCards() means the states produced by that call reach
        // handleCardsState. The fragment is the lifecycle owner here.
        cardViewModel.cardStateLiveData.observe(this) { handleCardsState(it) }
        cardViewModel.getCards()

        setupViews()
    }

    private fun setupViews() {
        // A null card tells the caller to pay with a new card rather than a saved one.
        requireView().findViewById<MaterialButton>(R.id.buttonPayWithNewCard).setOnClickListener { onCardSelected?.invoke(null); dismiss() }
        requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener { dismiss() }
    }

    private fun handleCardsState(cardsState: CardState) {
        when (cardsState.state) {
            AsyncState.Init -> {
                showLoadingList(false)
            }
            AsyncState.Loading -> {
                showLoadingList(true)
            }
            is AsyncState.Loaded -> {
                showLoadingList(false)
                adapter.setList(cardsState.state.result)
            }
            is AsyncState.Failed -> {
                // The error is passed on only when the host is a BaseActivity. Under any other
                // host, the spinner just disappears.
                showLoadingList(false)
                (context as? BaseActivity)?.handleError(cardsState.state.failed)
            }
        }
    }

    private fun showLoadingList(shouldShow: Boolean) {
        requireView().findViewById<LottieAnimationView>(R.id.progressBar).visibility = if (shouldShow) View.VISIBLE
            else View.GONE
    }
}
