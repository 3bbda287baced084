package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.e
import org.json.JSONArray
import org.json.JSONObject

/** The SDK ids of each group, as stored in CMP_Prefs (OT_CMP_SDK_IDS_MAP: {groupId: [sdkId, ...]}). */
class SdkIdHelper(context: Context) {
    private val prefs = e(context, "CMP_Prefs").b()

    fun getGroupSdkIds(groupId: String): JSONArray =
        JSONObject(prefs.getString("OT_CMP_SDK_IDS_MAP", null) ?: "{}").optJSONArray(groupId) ?: JSONArray()
}
