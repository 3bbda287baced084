package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.e
import org.json.JSONArray
import org.json.JSONObject

/** The SDK ids of each group, as stored in CMP_Prefs (OT_CMP_SDK_IDS_MAP: {groupId: [sdkId, ...]}). */
open class SdkIdHelper(context: Context) {
    private val prefs = e(context, "CMP_Prefs").b()

    fun getGroupSdkIds(groupId: String): JSONArray =
        JSONObject(prefs.getString("OT_CMP_SDK_IDS_MAP", null) ?: "{}").optJSONArray(groupId) ?: JSONArray()
}

/** [SdkIdHelper] under its other name. */
class i0(context: Context) : SdkIdHelper(context) {
    fun b(groupId: String): JSONArray = getGroupSdkIds(groupId)
}
