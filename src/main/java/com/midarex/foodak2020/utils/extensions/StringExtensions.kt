/*
 * Extension helpers that format currency, distances, durations and dates, and parse them back.
 * Joda-Time handles every date: API strings are read as UTC when they carry no offset and are
 * shown in the device's zone, while toStringForApi writes UTC without an offset for the server.
 */
package com.midarex.foodak2020.utils.extensions

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import com.midarex.foodak2020.R
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * This method returns a [SpannableString] with [UnderlineSpan] attached to it.
 */
fun String.underlined(): SpannableString {
    return SpannableString(this).also { it.setSpan(UnderlineSpan(), 0, this.length, 0) }
}

fun Double.toCurrency(currency: String = "QR"): String {
    // For example, 12.5 becomes "12.50 QR", with the currency code upper-cased.
    return formatDecimal() + " " + currency.toUpperCase(Locale.getDefault())
}

fun String.fromCurrencyToDouble(currency: String = "QR"): Double {
    // The match is case-sensitive, and any leftover text that does not parse gives 0.0.
    return replace(currency, "").trim().toDoubleOrNull() ?: 0.0
}

fun String.toDate(pattern: String = "dd/MM/yyyy"): DateTime? {
    // Blank input gives null, but a non-blank string that does not match the pattern makes Joda
    // throw IllegalArgumentException.
    return if (this.isBlank()) null else DateTimeFormat.forPattern(pattern).parseDateTime(this)
}

fun String.format24Hours(): String? {

    return try {
        // Input uses a dot, as in "14.30", which prints as "2:30 PM". Blank or malformed input
        // returns null.
        val date = if (this.isBlank()) null else DateTimeFormat.forPattern("HH.mm").parseDateTime(this)
        date?.let { DateTimeFormat.forPattern("h:mm aa").print(it) }
    } catch (e: Exception) {
        null
    }
}

fun Long.toDurationText(
    context: Context, from: Long = 0L, to: Long = 0L, enable24Mins: Boolean = true): String {

    // The receiver is in minutes, so 135 splits into 2 hours and 15 minutes.
    val hours = TimeUnit.MINUTES.toHours(this)
    val mins = this - TimeUnit.HOURS.toMinutes(hours)

    return when {
        // A range applies only when 0 < from < to, and then the receiver is ignored. For example,
        // 20..45 gives one minutes label with "20 - 45", while ends of 60 or more are each
        // formatted by a recursive call with enable24Mins off.
        from in 1 until to -> {
            if (from < 60) {
                context.getString(R.string.general_label_delivery_mins, "$from - $to")
            } else {
                "${from.toDurationText(context, 0, 0, false)} - ${to.toDurationText(context, 0, 0, false)}"
            }
        }
        // && binds before ||. So 1470 minutes prints "24 hours" while enabled, and an exact 120
        // minutes prints "2 hours".
        hours >= 24 && enable24Mins || hours > 0 && mins <= 0 -> {
            context.getString(
                if (hours == 1L) R.string.general_label_delivery_hour
                else R.string.general_label_delivery_hours, "$hours")
        }
        hours > 0 -> {
            context.getString(
                if (hours == 1L) R.string.general_label_delivery_hour
                else R.string.general_label_delivery_hours, "$hours") +
                    " " +
                    context.getString(
                        if (mins == 1L) R.string.general_label_delivery_min
                        else R.string.general_label_delivery_mins, "$mins")
        }
        // Values under an hour show minutes only, and zero or negative values fall through to "-".
        mins > 0 -> {
            context.getString(
                if (mins == 1L) R.string.general_label_delivery_min
                else R.string.general_label_delivery_mins, "$mins")
        }
        else -> "-"
    }

}

fun Double.formatDecimalClean(): String {
    val clean = String.format(Locale.ENGLISH, "%.2f", this)

    val finalClean: String

    // For example, 3.0 gives "3.00", which becomes "3", 3.5 gives "3.50", which becomes "3.5", and
    // 3.25 stays as it is.
    if (clean.endsWith("00")) {
        finalClean = clean.replace(".00", "")
    } else if (clean.endsWith("0")) {
        finalClean = String.format(Locale.ENGLISH, "%.1f", this)
    } else {
        finalClean = clean
    }

    return finalClean
}

// ++++ DATETIME ++++

fun DateTime.formatted(pattern: String = "dd/MM/yyyy"): String {

    // The date is converted to the device zone before printing, so the same instant can print as a
    // different day on other devices.
    return DateTimeFormat.forPattern(pattern).print(this.withZone(DateTimeZone.getDefault()))
}

fun DateTime.formattedWithTime(pattern: String = "dd/MM/yyyy hh:mm aa"): String {

    return DateTimeFormat.forPattern(pattern).print(this.withZone(DateTimeZone.getDefault()))
}

fun String.toDateFromApi(): DateTime {

    // The pattern with milliseconds is chosen only when the text contains a dot, and "+0000" is
    // appended when there is no "+", so "2020-05-01T10:00:00" is read as UTC.
    return DateTimeFormat.forPattern(
            if (this.contains(".")) "yyyy-MM-dd'T'HH:mm:ss.SSSZ" else "yyyy-MM-dd'T'HH:mm:ssZ")
        .parseDateTime(this + (if (!this.contains("+")) "+0000" else ""))
        .withZone(DateTimeZone.getDefault())
}

fun DateTime.toStringForApi(): String {

    // The output has no offset suffix, which toDateFromApi reads back as UTC.
    return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")
        .print(this.withZone(DateTimeZone.UTC))
}

/**
 * Converts a given double to their representing distance
 * e.g 2000 => 2 km or 200 => 200 m
 */
fun Double.toDistance(): String {

    var value = this
    var text = "m"

    // The check is strictly greater, so 1000 stays "1000 m", 2000 becomes "2 km" and 1500 becomes
    // "1.50 km".
    if (value > 1000) {
        value /= 1000.0
        text = "km"
    }
    return if (value.toInt().toDouble() == value) "${value.toInt()} $text" else "${value.formatDecimal()} $text"
}

/**
 * Formats the [Double] with two decimal points
 */
fun Double.formatDecimal(): String {
    // Locale.ENGLISH keeps the dot as the decimal separator whatever the device locale is.
    return String.format(Locale.ENGLISH, "%.2f", this)
}
