package com.lansano.otpublishers.headless.Internal.profile

import android.content.Context

/** The identifiers that name the preferences of each user profile (OTT_USER_<identifier>). */
class ProfileHelper(context: Context) {
    fun getProfileIdentifier(profileId: String?): String? = profileId?.takeIf { it.isNotEmpty() }

    fun getDefaultProfileIdentifier(): String = "DEFAULT_USER"
}
