package com.midarex.foodak2020.utils.extensions

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

/**
 * Listener on edit text for adding SEPERATOR after every CARD_NUMBER_DIVIDER_MODULO letters
 */
fun EditText.addCreditCardNumberListener() {
    // Groups digits by four. A space goes before the 5th, 10th and 15th character, e.g. "12345"
    // becomes "1234 5". At most three spaces are added.
    this.addTextChangedListener(object : TextWatcher {
        private val CARD_NUMBER_DIVIDER_MODULO =
            5//between card numbers there should be a modulo of 5 e.g after 5,10,15 digit in edit text
        private val CARD_NUMBER_SPLIT_NUMBER = 3//only three split should be available
        private val CARD_NUMBER_DIVIDER = ' '//space as SEPERATOR

        override fun afterTextChanged(s: Editable) {
            adjustTextWithSeperaters(
                s,
                CARD_NUMBER_DIVIDER_MODULO,
                CARD_NUMBER_DIVIDER,
                CARD_NUMBER_SPLIT_NUMBER
            )
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    })
}

/**
 * Listener on edit text for adding SEPERATOR after every CARD_DATE_DIVIDER_MODULO letters
 */
fun EditText.addExpiryDateListener() {
    // Puts a slash after the first two digits, e.g. "123" becomes "12/3". Only one slash is ever
    // added.
    this.addTextChangedListener(object : TextWatcher {
        private val CARD_DATE_DIVIDER_MODULO =
            3//between date parts there should be a modulo of 3 e.g after 3, 6 digit in edit text
        private val CARD_DATE_SPLIT_NUMBER = 1//only one split should be available
        private val CARD_DATE_DIVIDER = '/' // slash as SEPERATOR
        override fun afterTextChanged(s: Editable) {
            adjustTextWithSeperaters(
                s,
                CARD_DATE_DIVIDER_MODULO,
                CARD_DATE_DIVIDER,
                CARD_DATE_SPLIT_NUMBER
            )
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    })
}

/**
 * Generic function to set seperater on edit text
 */
private fun adjustTextWithSeperaters(
    s: Editable,
    modulo: Int,
    divider: Char = ' ',
    numberSplits: Int
) {
    // Deleting back to a separator drops it too, e.g. "1234 5" minus a digit leaves "1234 ", which
    // becomes "1234".
    if (s.isNotEmpty()
        && s.length % modulo == 0
        && divider == s[s.length - 1]
    ) {
        s.delete(s.length - 1, s.length)
    }

    // Editing the Editable calls this watcher again. After the insert the length is no longer a
    // multiple of modulo, so the second call does nothing.
    if (s.isNotEmpty()
        && s.length % modulo == 0
        && Character.isDigit(s[s.length - 1])
        && TextUtils.split(s.toString(), divider.toString()).size <= numberSplits
    ) {
        s.insert(s.length - 1, divider.toString())
    }
}
