package com.lansano.otpublishers.headless.Public.DataModel

import android.graphics.Typeface

/** The app's settings for the SDK's UI: its own typefaces by font name. */
class OTConfiguration(private val otTypeFaceMap: Map<String, Typeface> = emptyMap()) {
    fun getOtTypeFaceMap(fontName: String?): Typeface? = otTypeFaceMap[fontName]
}
