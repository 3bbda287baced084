package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import android.view.View

/**
 * Reads the context's current configuration on each call; nothing is cached.
 */
object LayoutDirectionHelper {
    /** True when the layout runs right to left. */
    @JvmStatic
    fun isRtl(context: Context): Boolean = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
