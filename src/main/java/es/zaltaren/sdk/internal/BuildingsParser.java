/*
 * ItemParser fills a Building.Builder from one building object: missing strings become null or
 * empty, a missing rotation becomes 0 degrees, and dimensions always go through DimensionsParser,
 * even when null. Center and custom fields are set only when present, yet a missing key inside
 * them throws JSONException; each picture URL is set only when its key exists.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parsers of the buildings of the API. */
public final class BuildingsParser {

    /** Parses a building: id, name, address, info, center {lat, lng}, rotation (degrees), dimensions, pictures. */
    public static final class ItemParser implements JsonParser<Building> {
        @Override
        public Building parse(JSONObject json) throws JSONException {
            // A missing id gives a null identifier, not an empty one.
            Building.Builder builder = new Building.Builder()
                    .identifier(json.optString("id", null))
                    .name(json.optString("name", ""))
                    .address(json.optString("address", ""))
                    .infoHtml(json.optString("info", ""))
                    .rotation(Angle.fromDegrees(json.optDouble("rotation", 0)))
                    .dimensions(new DimensionsParser().parse(json.optJSONObject("dimensions")))
                    .userIdentifier(json.optString("user_id", null));
            JSONObject center = json.optJSONObject("center");
            // Once center exists, both lat and lng are required; getDouble throws if either is
            // missing.
            if (center != null) builder.center(new Coordinate(center.getDouble("lat"), center.getDouble("lng")));
            if (json.has("picture_url")) builder.pictureUrl(new URL(json.getString("picture_url")));
            if (json.has("picture_thumb_url")) builder.pictureThumbUrl(new URL(json.getString("picture_thumb_url")));
            JSONArray fields = json.optJSONArray("custom_fields");
            if (fields != null) {
                Map<String, String> customFields = new HashMap<>();
                for (int i = 0; i < fields.length(); i++) {
                    // Each element needs key and value, and a repeated key keeps the last value:
                    // [{"key":"a","value":"1"},{"key":"a","value":"2"}] gives {a=2}.
                    customFields.put(fields.getJSONObject(i).getString("key"), fields.getJSONObject(i).getString("value"));
                }
                builder.customFields(customFields);
            }
            return builder.build();
        }
    }
}
