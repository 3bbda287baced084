/*
 * Loads the consent and legitimate-interest status maps from JSON strings saved in the CMP_Prefs
 * preferences at construction, then answers per-group consent queries. Pending choices in
 * pendingConsents take precedence over stored statuses, so callers must fill pendingConsents
 * before querying for those choices to count.
 */
package com.lansano.otpublishers.headless.cmp.consent

import android.content.Context
import android.util.Log
import com.lansano.otpublishers.headless.Internal.Preferences.SdkPreferences
import org.json.JSONObject

class StoredConsentReader(ctx: Context) {
    @JvmField
    var pendingConsents: JSONObject = JSONObject()

    @JvmField
    var b: JSONObject = JSONObject()

    @JvmField
    var consentStatusMap: JSONObject = JSONObject()

    @JvmField
    var legitInterestStatusMap: JSONObject = JSONObject()

    init {
        pendingConsents = JSONObject()
        b = JSONObject()

        val prefs = SdkPreferences(
            ctx,
            "CMP_Prefs"
        ).getPreferences()

        // A missing or empty stored string leaves the map as an empty object, so lookups for any
        // id fall through to -1.
        prefs.getString("OT_CMP_CONSENT_STATUS_MAP", "").let { storedConsentsStatusMap ->
            if (!storedConsentsStatusMap.isNullOrEmpty()) {
                // Populate consents only if there are stored purposes
                consentStatusMap = JSONObject(storedConsentsStatusMap)
            }
        }

        prefs.getString("OT_CMP_LI_STATUS_MAP", "").let { storedConsentsStatusMap ->
            if (!storedConsentsStatusMap.isNullOrEmpty()) {
                // Populate legitimate interest statuses only if there are stored purposes
                legitInterestStatusMap = JSONObject(storedConsentsStatusMap)
            }
        }

    }

    /**
     * Returns 1 or 0 from a pending boolean, else the stored integer, else -1 when the id is in
     * neither map. For example, pending {"C1":false} with stored {"C1":1} yields 0.
     */
    fun getConsentStatus(groupId: String): Int {
        Log.d("OTCMP", "getConsentStatus111: $pendingConsents")
        return when {
            pendingConsents.has(groupId) -> {
                if (pendingConsents.optBoolean(groupId)) 1 else 0
            }
            consentStatusMap.has(groupId) -> {
                // Get status at group / vendor ID
                consentStatusMap.getInt(groupId)
            }
            else -> {
                -1
            }
        }
    }

}
