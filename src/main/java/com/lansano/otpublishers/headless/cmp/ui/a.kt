package com.lansano.otpublishers.headless.cmp.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.lansano.otpublishers.headless.Internal.Helper.g0
import com.lansano.otpublishers.headless.Internal.c
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.UIProperty.c0
import com.lansano.otpublishers.headless.UI.UIProperty.i
import com.lansano.otpublishers.headless.UI.UIProperty.u

object a {
    @JvmStatic
    fun a(
        viewOtLogo: TextView,
        configuration: OTConfiguration?,
        otpcuiProperty: u
    ) {
        if (otpcuiProperty.j) {
            viewOtLogo.visibility = View.VISIBLE
            val summaryUIProperty: c0 = otpcuiProperty.s
            viewOtLogo.setTextColor(Color.parseColor(summaryUIProperty.c))
            val mFontProperty = summaryUIProperty.a
            if (null != mFontProperty.b) {
                viewOtLogo.textSize = mFontProperty.b!!.toFloat()
            }
            mFontProperty.d.let {
                if (!c.d(it) && (configuration != null)) {
                    configuration.getOtTypeFaceMap(it)?.run {
                        viewOtLogo.typeface = this
                        return@let
                    }
                }

                val fontStyle = i.a(viewOtLogo, mFontProperty.c)
                if (!c.d(mFontProperty.a)) {
                    viewOtLogo.setTypeface(
                        Typeface.create(mFontProperty.a, fontStyle)
                    )
                } else {
                    com.lansano.otpublishers.headless.UI.Helper.i.a(viewOtLogo, fontStyle)
                }
            }
            viewOtLogo.textAlignment =
                if (g0.b(viewOtLogo.context)) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_CENTER
        } else {
            viewOtLogo.visibility = View.GONE
        }
    }
}
