package com.lansano.otpublishers.headless.Public

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.SdkPreferences
import com.lansano.otpublishers.headless.cmp.consent.StoredConsentReader
import org.json.JSONObject

/**
 * Consent of the purposes (groups) and SDKs, kept in CMP_Prefs as JSON maps of 1 (given) or 0 (refused),
 * where [StoredConsentReader] reads them back.
 */
class OTPublishersHeadlessSDK(context: Context) {
    /**
     * Keeping the application context means the SDK holds no activity.
     */
    private val context: Context = context.applicationContext
    private val prefs = SdkPreferences(context, "CMP_Prefs").getPreferences()

    /** 1 or 0, -1 when unknown. */
    fun getPurposeConsentLocal(groupId: String): Int = StoredConsentReader(context).getConsentStatus(groupId)

    /** 1 or 0, -1 when the group has no legitimate-interest status. */
    fun getPurposeLegitInterestLocal(groupId: String): Int = StoredConsentReader(context).legitInterestStatusMap.optInt(groupId, -1)

    fun updatePurposeConsent(groupId: String, consent: Boolean) = put("OT_CMP_CONSENT_STATUS_MAP", groupId, consent)

    fun updatePurposeLegitInterest(groupId: String, status: Boolean) = put("OT_CMP_LI_STATUS_MAP", groupId, status)

    fun updateSDKConsentStatus(sdkId: String, status: Boolean) = put("OT_CMP_SDK_STATUS_MAP", sdkId, status)

    private fun put(key: String, id: String, status: Boolean) {
        // The whole stored map is rewritten with this one entry set, and an existing id is
        // overwritten. Example: {"C1":1} with C2 false becomes {"C1":1,"C2":0}.
        val map = JSONObject(prefs.getString(key, null) ?: "{}").put(id, if (status) 1 else 0)
        // apply() writes to disk asynchronously, but readers of these preferences see the new
        // value at once.
        prefs.edit().putString(key, map.toString()).apply()
    }
}
