package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.SdkPreferences
import org.json.JSONArray
import org.json.JSONObject

/** The SDK ids of each group, as stored in CMP_Prefs (OT_CMP_SDK_IDS_MAP: {groupId: [sdkId, ...]}). */
class SdkIdHelper(context: Context) {
    private val prefs = SdkPreferences(context, "CMP_Prefs").getPreferences()

    /**
     * A missing map or an unknown group gives an empty array. Stored text that is not JSON throws
     * JSONException.
     */
    fun getGroupSdkIds(groupId: String): JSONArray =
        JSONObject(prefs.getString("OT_CMP_SDK_IDS_MAP", null) ?: "{}").optJSONArray(groupId) ?: JSONArray()
}
