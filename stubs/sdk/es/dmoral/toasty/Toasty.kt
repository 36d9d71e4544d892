// Stand-in for Toasty (es.dmoral:toasty, not served): each styled toast is handed on to a plain
// android.widget.Toast with the same text and duration; icon and tint are not drawn.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

object Toasty {
    const val LENGTH_LONG = Toast.LENGTH_LONG

    @JvmStatic
    fun error(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    fun custom(
        context: Context, @StringRes message: Int, @DrawableRes icon: Int, @ColorRes tintColorRes: Int,
        duration: Int, withIcon: Boolean, shouldTint: Boolean
    ): Toast = Toast.makeText(context, message, duration)
}
