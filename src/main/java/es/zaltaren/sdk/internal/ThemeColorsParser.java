/*
 * Builds ThemeColors from a JSON object's seven color keys, passed in fixed order.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.organization.ThemeColors;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeColorsParser implements JsonParser {
    @Override
    public Object parse(JSONObject obj) throws JSONException {
        return new ThemeColors(
                readColor(obj, "primary"),
                readColor(obj, "secondary"),
                readColor(obj, "success"),
                readColor(obj, "warning"),
                readColor(obj, "danger"),
                readColor(obj, "info"),
                readColor(obj, "default")
        );
    }

    public final String readColor(JSONObject obj, String key) throws JSONException {
        // optString yields an empty string for a missing key, so absent and empty colors both
        // become null; ff0000 becomes #ff0000.
        String value = obj.optString(key);
        return value.isEmpty() ? null : ("#" + value);
    }
}
