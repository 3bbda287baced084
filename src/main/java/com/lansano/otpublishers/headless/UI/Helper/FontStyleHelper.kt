package com.lansano.otpublishers.headless.UI.Helper

import android.widget.TextView

/**
 * The view keeps its current typeface family; only the style is replaced.
 */
object FontStyleHelper {
    /** Gives the view's typeface the style (Typeface.BOLD, ...). */
    @JvmStatic
    fun setTypefaceStyle(view: TextView, style: Int) = view.setTypeface(view.typeface, style)
}
