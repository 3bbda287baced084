/*
 * Writes a message to Android's log at the given priority and tag.
 */
package com.lansano.otpublishers.headless.Internal.Log

import android.util.Log

object OTLogger {
    @JvmStatic
    fun log(tag: String, level: Int, message: String) {
        Log.println(level, tag, message)
    }
}
