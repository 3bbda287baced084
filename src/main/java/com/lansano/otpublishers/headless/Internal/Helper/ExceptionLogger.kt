/*
 * Appends an exception's message to the given text and logs the result through OTLogger.
 */
package com.lansano.otpublishers.headless.Internal.Helper

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

object ExceptionLogger {
    @JvmStatic
    fun log(e: Exception, message: StringBuilder, tag: String, level: Int) =
        OTLogger.log(tag, level, message.append(e.message).toString())
}
