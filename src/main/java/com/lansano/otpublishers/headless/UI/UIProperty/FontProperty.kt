package com.lansano.otpublishers.headless.UI.UIProperty

import android.graphics.Typeface
import android.widget.TextView

/** The font of a text: family, size (sp), style ("bold", "italic", "bolditalic", "normal") and app font name. */
class FontProperty(
    val fontFamily: String? = null,
    val fontSize: String = "",
    val textStyle: String? = null,
    val fontName: String? = null
) {
    /** the size, null when none */
    val fontSizeOrNull: String? get() = fontSize.ifEmpty { null }

    /**
     * Matching ignores case, so "Bold" gives Typeface.BOLD. A null or unknown style keeps the
     * view's current style, or NORMAL when it has no typeface.
     */
    companion object {
        /** The Typeface style of the text style; without one, the view's own. */
        @JvmStatic
        fun resolveTextStyle(view: TextView, textStyle: String?): Int = when (textStyle?.lowercase()) {
            "bold" -> Typeface.BOLD
            "italic" -> Typeface.ITALIC
            "bolditalic" -> Typeface.BOLD_ITALIC
            "normal" -> Typeface.NORMAL
            else -> view.typeface?.style ?: Typeface.NORMAL
        }
    }
}
