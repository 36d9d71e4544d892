/*
 * Limits time selection to five-minute steps. The factory rounds the starting minute up to a step.
 * The spinner listener then moves each one-minute change onto the neighbouring step in the
 * direction the spinner moved.
 */
package com.midarex.foodak2020.ui.cart.dialog

import android.app.TimePickerDialog
import android.content.Context
import android.widget.TimePicker

/**
 * A [TimePickerDialog] whose minute spinner snaps to steps of
 * TIME_PICKER_INTERVAL minutes.
 */
class RangeTimePickerDialog(
    context: Context,
    callBack: TimePickerDialog.OnTimeSetListener,
    hourOfDay: Int,
    minute: Int,
    is24HourView: Boolean
) : TimePickerDialog(context, callBack, hourOfDay, minute, is24HourView) {
    /**
     * Set while the listener writes the minute back, so the change event raised by that write is
     * ignored instead of snapping again.
     */
    private var mIgnoreEvent = false
    override fun onTimeChanged(timePicker: TimePicker, hourOfDay: Int, minute: Int) {
        if (mIgnoreEvent) {
            return
        }
        if (minute % TIME_PICKER_INTERVAL != 0) {
            val minuteFloor = minute - minute % TIME_PICKER_INTERVAL
            // A value one above a step means the spinner moved up, so it jumps to the next step
            // (11 becomes 15); anything else drops to the floor (14 becomes 10).
            var newMinute =
                minuteFloor + if (minute == minuteFloor + 1) TIME_PICKER_INTERVAL else 0
            // 56 would give 60, which wraps to 0; the hour is left as it is.
            if (newMinute == 60) newMinute = 0
            mIgnoreEvent = true
            timePicker.currentMinute = newMinute
            mIgnoreEvent = false
        }
    }

    companion object {

        private const val TIME_PICKER_INTERVAL = 5

        fun createDialog(
            context: Context, callBack: TimePickerDialog.OnTimeSetListener, hourOfDay: Int, minute: Int,
            is24HourView: Boolean
        ): RangeTimePickerDialog {
            var minute = minute
            if (minute % TIME_PICKER_INTERVAL != 0) {
                val minuteFloor = minute - minute % TIME_PICKER_INTERVAL
                // For any minute that is not already a step this rounds up, e.g. 7 becomes 10 and
                // 58 becomes 60, then 0.
                minute = minuteFloor + if (minute >= minuteFloor + 1) TIME_PICKER_INTERVAL else 0
                if (minute == 60) minute = 0
            }
            return RangeTimePickerDialog(
                context,
                callBack,
                hourOfDay,
                minute,
                is24HourView
            )
        }
    }
}
