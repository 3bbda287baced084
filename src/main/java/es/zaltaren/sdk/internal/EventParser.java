/*
 * Turns one event JSON object into a ZaltarenEvent. The nested ListParser applies it to each
 * element of a JSON array. The trigger and the optional conversion area both become circles on the
 * event's building and floor, and custom fields become a key-to-value map.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Circle;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.v1.ZaltarenEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an event of a building: {"id", "name", "info_html", "project_id", "floor_id",
 * "trigger" and "conversion": {"x", "y", "lat", "lng", "radius"}, "custom_fields": [{"key", "value"}]}.
 */
public final class EventParser implements JsonParser<ZaltarenEvent> {

    public static final class ListParser extends es.zaltaren.sdk.internal.ListParser<ZaltarenEvent> {
        public ListParser() {
            super(new EventParser());
        }
    }

    @Override
    public ZaltarenEvent parse(JSONObject json) throws JSONException {
        ZaltarenEvent event = new ZaltarenEvent();
        // getInt throws JSONException when "id" is missing or not numeric, so a list parse fails
        // on that element.
        event.id = json.getInt("id");
        event.name = json.optString("name", "");
        event.html = json.optString("info_html", "");
        String building = json.optString("project_id");
        String floor = json.optString("floor_id");
        // A trigger is required: getJSONObject throws when it is absent, while a missing
        // conversion leaves the field null.
        event.trigger = circle(json.getJSONObject("trigger"), building, floor);
        JSONObject conversion = json.optJSONObject("conversion");
        event.conversion = conversion == null ? null : circle(conversion, building, floor);
        JSONArray fields = json.optJSONArray("custom_fields");
        Map<String, String> customFields = new HashMap<>();
        for (int i = 0; fields != null && i < fields.length(); i++) {
            // Duplicate keys keep the last value seen. A missing or null "custom_fields" array
            // leaves the map empty.
            customFields.put(fields.getJSONObject(i).getString("key"), fields.getJSONObject(i).optString("value"));
        }
        event.customFields = customFields;
        return event;
    }

    private static Circle circle(JSONObject json, String building, String floor) {
        // Missing lat or lng default to 0. Missing x, y or radius become NaN, because optDouble
        // has no default there.
        Point center = new Point(building, floor, new Coordinate(json.optDouble("lat", 0), json.optDouble("lng", 0)),
                new CartesianCoordinate(json.optDouble("x"), json.optDouble("y")));
        return new Circle(center, (float) json.optDouble("radius"));
    }
}
