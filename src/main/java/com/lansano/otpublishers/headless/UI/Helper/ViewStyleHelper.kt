package com.lansano.otpublishers.headless.UI.Helper

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat

object ViewStyleHelper {
    /** Tints the switch: its thumb and its track (the track colour of the switch's state). */
    @JvmStatic
    fun applyToggleColors(context: Context, toggle: SwitchCompat, thumbColor: String?, trackColor: String?) {
        // A null or empty colour leaves the current tint. A colour Color.parseColor cannot read
        // throws IllegalArgumentException.
        if (!thumbColor.isNullOrEmpty()) toggle.thumbDrawable?.setTint(Color.parseColor(thumbColor))
        if (!trackColor.isNullOrEmpty()) toggle.trackDrawable?.setTint(Color.parseColor(trackColor))
    }

    /** Shows text that may hold HTML. */
    @JvmStatic
    fun setFormattedText(context: Context, view: TextView, text: String?) {
        // Null text shows as empty.
        view.text = Html.fromHtml(text ?: "", Html.FROM_HTML_MODE_LEGACY)
    }

    /** Sets a View.TEXT_ALIGNMENT_* value given as text. */
    @JvmStatic
    fun applyTextAlignment(view: TextView, alignment: String) {
        // Empty text leaves the alignment unchanged. Text that is not a number throws
        // NumberFormatException.
        if (alignment.isNotEmpty()) view.textAlignment = alignment.toInt()
    }

    /** Tints an icon. */
    @JvmStatic
    fun applyIconColor(view: ImageView, color: String?) = view.setColorFilter(Color.parseColor(color))
}
