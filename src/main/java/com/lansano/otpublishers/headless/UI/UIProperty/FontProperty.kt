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
    val a get() = fontFamily
    /** the size, null when none */
    val b: String? get() = fontSize.ifEmpty { null }
    val c get() = textStyle
    val d get() = fontName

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

        @JvmStatic
        fun a(view: TextView, textStyle: String?): Int = resolveTextStyle(view, textStyle)
    }
}

typealias i = FontProperty
