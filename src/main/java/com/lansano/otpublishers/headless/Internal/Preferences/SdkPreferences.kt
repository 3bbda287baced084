/*
 * Opens the SharedPreferences file of the given name once, in private mode, at construction, and
 * hands out that same instance on every call.
 */
package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import android.content.SharedPreferences

/** The SDK's SharedPreferences of the given name. */
class SdkPreferences(context: Context, name: String) {
    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getPreferences(): SharedPreferences = preferences
}
