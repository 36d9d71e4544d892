/*
 * Shows a menu item's name and description in a transparent bottom sheet with a quantity counter.
 * onViewCreated fills the texts from the item given to the constructor, then setupViews wires the
 * plus and minus buttons to increment and decrement, which change itemCount and rewrite the amount
 * label; the close icon dismisses the sheet.
 */
package com.midarex.foodak2020.ui.cart.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.MenuItem

class AddtoCartDialog(private val itemMenuItem: MenuItem) : BottomSheetDialogFragment() {

    /**
     * Quantity shown in textViewAmount; it starts at 0, and decrement never takes it below 0.
     */
    var itemCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window background so that only the inflated layout's own background is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_add_item_premium, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.textViewName).text =
            itemMenuItem.name;
        requireView().findViewById<TextView>(R.id.textViewDescription).text =
            itemMenuItem.description
        requireView().findViewById<TextView>(R.id.textViewAmount).text = itemCount.toString()
        requireView().findViewById<TextView>(R.id.textViewSpecialInstructionsLabel).text =
            getString(R.string.cart_text_special_instructions)
        // Listeners are attached here because setupViews finds its views through requireView,
        // which throws until onCreateView has returned a view.
        setupViews()
    }

    private fun setupViews() {
        requireView().findViewById<MaterialButton>(R.id.buttonAdd).setOnClickListener {
            increment()
        }
        requireView().findViewById<MaterialButton>(R.id.buttonMinus).setOnClickListener {
            decrement()
        }
        requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener {
            dismiss()
        }
    }

    private fun increment() {
        itemCount += 1;
        requireView().findViewById<TextView>(R.id.textViewAmount).text = itemCount.toString()
    }

    private fun decrement() {
        // At 0 the count stays 0 and the label is still rewritten, so taps on minus go 1, 0, 0.
        if (itemCount > 0) itemCount -= 1;
        requireView().findViewById<TextView>(R.id.textViewAmount).text = itemCount.toString()
    }
}
