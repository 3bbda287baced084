package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import android.view.View

object g0 {
    /** True when the layout runs right to left. */
    @JvmStatic
    fun b(context: Context): Boolean = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
