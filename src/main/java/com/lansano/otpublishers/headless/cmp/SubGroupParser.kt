package com.lansano.otpublishers.headless.cmp

import com.lansano.otpublishers.headless.cmp.ui.datamodels.SubGroupModel
import org.json.JSONObject

/**
 * Reads a sub-group of the group JSON: "groupId", "type" (COOKIE, IAB2_PURPOSE, ...: IAB when it starts with IAB),
 * "consentToggleStatus" (-1: no consent, 2: always active, else a consent toggle), "hasLegitInterest",
 * "showIllustration".
 */
object SubGroupParser {
    @JvmStatic
    fun parse(group: JSONObject): SubGroupModel {
        val type = group.optString("type")
        val consentToggleStatus = group.optInt("consentToggleStatus")
        return SubGroupModel(
            group.optString("groupId"), type, type.startsWith("IAB"), consentToggleStatus > -1,
            group.optBoolean("hasLegitInterest"), consentToggleStatus == 2, group.optBoolean("showIllustration")
        )
    }
}
