package com.lansano.otpublishers.headless.Internal

import org.json.JSONArray

object StringUtils {
    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()
}

/** JSON array helper: true when the array is absent or empty. */
object JSONArrayUtils {
    @JvmStatic
    fun isNullOrEmpty(array: JSONArray?): Boolean = array == null || array.length() == 0
}

/**
 * Only "true", in any letter case, is true. Null and any other text, "1" included, is false.
 */
object StringBoolHelper {
    @JvmStatic
    fun parseBoolean(value: String?): Boolean = "true".equals(value, ignoreCase = true)
}
