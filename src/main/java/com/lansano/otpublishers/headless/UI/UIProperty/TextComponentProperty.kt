package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** A text and its style: colour ("#rrggbb"), font, alignment (a View.TEXT_ALIGNMENT_* number) and visibility. */
class TextComponentProperty(
    val text: String? = null,
    val textColor: String? = null,
    val fontProperty: FontProperty = FontProperty(),
    val textAlignment: String = "",
    val visibility: Int = View.VISIBLE
) {
    val e get() = text
    val c get() = textColor
    val a get() = fontProperty
    val b get() = textAlignment
    val f get() = visibility
}

typealias c0 = TextComponentProperty
