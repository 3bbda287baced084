package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** A text and its style: colour ("#rrggbb"), font, alignment (a View.TEXT_ALIGNMENT_* number) and visibility. */
class TextComponentProperty(
    val text: String? = null,
    val textColor: String? = null,
    val fontProperty: FontProperty = FontProperty(),
    val textAlignment: String = "",
    val visibility: Int = View.VISIBLE
)
