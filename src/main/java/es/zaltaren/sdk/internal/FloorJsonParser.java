/*
 * Turns one floor JSON object into a Floor by filling a Floor.Builder field by field. Scalar keys
 * are read first, then the optional "custom_fields" array and the optional "maps" object. A null
 * input yields null rather than an exception.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.cartography.Floor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FloorJsonParser implements JsonParser<Floor> {
    @Override
    public Floor parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // A key that is absent or JSON null gives a null identifier instead of the literal
            // text "null".
            Floor.Builder identifier = (Floor.Builder) new Floor.Builder().identifier(jsonObject.isNull("id") ? null : jsonObject.optString("id", null));
            // When there is no "floor" key the floor number falls back to "level". For example,
            // {"level": 2} gives level 2 and floor 2. A missing level gives 0 through optInt, and
            // a missing "level_height" gives NaN through optDouble.
            identifier.buildingIdentifier(jsonObject.isNull("project_id") ? null : jsonObject.optString("project_id", null)).name((jsonObject.isNull("name") ? "" : jsonObject.optString("name", "")).trim()).level(jsonObject.optInt("level")).floor(jsonObject.optInt(jsonObject.has("floor") ? "floor" : "level")).altitude(jsonObject.optDouble("level_height"));
            URL mapUrl = null;
            if (jsonObject.has("custom_fields")) {
                JSONArray customFieldsArray = jsonObject.getJSONArray("custom_fields");
                Map<String, String> customFields = new HashMap<>();
                if (customFieldsArray != null) {
                    for (int j = 0; j < customFieldsArray.length(); j++) {
                        // Every array element must be an object with string "key" and "value"
                        // entries, otherwise the cast or getString throws. If a key repeats, the
                        // later entry replaces the earlier one in the map.
                        JSONObject customField = (JSONObject) customFieldsArray.get(j);
                        customFields.put(customField.getString("key"), customField.getString("value"));
                    }
                }
                identifier.customFields(customFields);
            }
            JSONObject imagesObj = jsonObject.optJSONObject("maps");
            if (imagesObj != null) {
                // An empty or null "map_url" leaves mapUrl null, so the builder gets an explicit
                // null instead of a URL built from an empty string.
                String mapUrlStr = imagesObj.isNull("map_url") ? "" : imagesObj.optString("map_url", "");
                if (mapUrlStr != null && !mapUrlStr.isEmpty()) {
                    mapUrl = new URL(mapUrlStr);
                }
                identifier.mapUrl(mapUrl);
                // Scale is only set when a "maps" object exists, and defaults to 0.0 inside it.
                identifier.scale(imagesObj.optDouble("scale", 0.0d));
            }
            Floor floor = identifier.build();
            return floor;
        }
        return null;
    }
}
