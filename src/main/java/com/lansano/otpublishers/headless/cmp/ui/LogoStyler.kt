/*
 * Styles the preference center's logo text view from a PCUIProperty. When showLogo is false, the
 * view is only set to GONE. Otherwise it is made visible and takes the summary text's colour,
 * optional size and font. Its alignment depends on layout direction.
 */
package com.lansano.otpublishers.headless.cmp.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.lansano.otpublishers.headless.Internal.Helper.LayoutDirectionHelper
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.Helper.FontStyleHelper
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextComponentProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PCUIProperty

object LogoStyler {
    @JvmStatic
    fun applyStyle(
        viewOtLogo: TextView,
        configuration: OTConfiguration?,
        otpcuiProperty: PCUIProperty
    ) {
        if (otpcuiProperty.showLogo) {
            viewOtLogo.visibility = View.VISIBLE
            val summaryUIProperty: TextComponentProperty = otpcuiProperty.summaryTextProperty
            // Color.parseColor throws IllegalArgumentException if textColor is not a parseable
            // colour string.
            viewOtLogo.setTextColor(Color.parseColor(summaryUIProperty.textColor))
            val mFontProperty = summaryUIProperty.fontProperty
            // Size is applied only when the font property carries one; otherwise the view keeps
            // its current size.
            if (null != mFontProperty.fontSizeOrNull) {
                viewOtLogo.textSize = mFontProperty.fontSizeOrNull!!.toFloat()
            }
            // Font resolution order: a typeface registered in the configuration under fontName
            // wins, and return@let skips the fallbacks. Failing that, fontFamily is used with the
            // resolved style. With no family, only the style is applied.
            mFontProperty.fontName.let {
                if (!StringUtils.isNullOrEmpty(it) && (configuration != null)) {
                    configuration.getOtTypeFaceMap(it)?.run {
                        viewOtLogo.typeface = this
                        return@let
                    }
                }

                val fontStyle = FontProperty.resolveTextStyle(viewOtLogo, mFontProperty.textStyle)
                if (!StringUtils.isNullOrEmpty(mFontProperty.fontFamily)) {
                    viewOtLogo.setTypeface(
                        Typeface.create(mFontProperty.fontFamily, fontStyle)
                    )
                } else {
                    FontStyleHelper.setTypefaceStyle(viewOtLogo, fontStyle)
                }
            }
            // In right-to-left layouts the logo aligns to the view end; otherwise it is centred.
            viewOtLogo.textAlignment =
                if (LayoutDirectionHelper.isRtl(viewOtLogo.context)) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_CENTER
        } else {
            viewOtLogo.visibility = View.GONE
        }
    }
}
