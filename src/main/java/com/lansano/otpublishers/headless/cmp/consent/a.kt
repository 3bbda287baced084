package com.lansano.otpublishers.headless.cmp.consent

import android.content.Context
import android.util.Log
import com.lansano.otpublishers.headless.Internal.Preferences.e
import org.json.JSONObject

class a(ctx: Context) {
    @JvmField
    var a: JSONObject = JSONObject()

    @JvmField
    var b: JSONObject = JSONObject()

    @JvmField
    var c: JSONObject = JSONObject()

    @JvmField
    var d: JSONObject = JSONObject()

    init {
        a = JSONObject()
        b = JSONObject()

        val prefs = e(
            ctx,
            "CMP_Prefs"
        ).b()

        prefs.getString("OT_CMP_CONSENT_STATUS_MAP", "").let { storedConsentsStatusMap ->
            if (!storedConsentsStatusMap.isNullOrEmpty()) {
                // Populate consents only if there are stored purposes
                c = JSONObject(storedConsentsStatusMap)
            }
        }

        prefs.getString("OT_CMP_LI_STATUS_MAP", "").let { storedConsentsStatusMap ->
            if (!storedConsentsStatusMap.isNullOrEmpty()) {
                // Populate legitimate interest statuses only if there are stored purposes
                d = JSONObject(storedConsentsStatusMap)
            }
        }

    }

    fun a(groupId: String): Int {
        Log.d("OTCMP", "getConsentStatus111: $a")
        return when {
            a.has(groupId) -> {
                if (a.optBoolean(groupId)) 1 else 0
            }
            c.has(groupId) -> {
                // Get status at group / vendor ID
                c.getInt(groupId)
            }
            else -> {
                -1
            }
        }
    }

}
