/*
 * Turns one JSON object into a Poi. The Point comes either from a position object, which gives
 * floor, geographic and cartesian coordinates, or from a location object, which gives only
 * latitude and longitude. Id, name, info, categories and custom fields are then set through
 * Poi.Builder. Absent or JSON-null string keys become null, and absent numbers become 0.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiJsonParser implements JsonParser<Poi> {

    @Override
    public Poi parse(JSONObject jsonPoi) throws JSONException {
        if (jsonPoi != null) {
            Point point;
            // A position key selects the four-argument Point even when its value is JSON null. A
            // null or non-object position gives 0 for lat, lng, x and y and a null floor.
            if (jsonPoi.has("position")) {
                JSONObject jsonPosition = jsonPoi.optJSONObject("position");
                Object emptyPoint = Point.EMPTY_INDOOR;
                // isNull is checked first because org.json's optString turns a JSON null into the
                // text null.
                String projectId = jsonPoi.isNull("project_id") ? null : jsonPoi.optString("project_id", null);
                String buildingId = jsonPosition != null && !jsonPosition.isNull("floor_id")
                        ? jsonPosition.optString("floor_id", null) : null;
                double lat = jsonPosition != null ? jsonPosition.optDouble("lat", 0) : 0;
                double lng = jsonPosition != null ? jsonPosition.optDouble("lng", 0) : 0;
                Coordinate coordinate = new Coordinate(lat, lng);
                double x = jsonPosition != null ? jsonPosition.optDouble("x", 0) : 0;
                double y = jsonPosition != null ? jsonPosition.optDouble("y", 0) : 0;
                CartesianCoordinate cartesianCoordinate = new CartesianCoordinate(x, y);
                point = new Point(projectId, buildingId, coordinate, cartesianCoordinate);
            } else {
                // Without position, lat and lng come from location, each 0 if missing, for the
                // two-argument Point.
                JSONObject jsonLocation = jsonPoi.optJSONObject("location");
                Object emptyPoint = Point.EMPTY_INDOOR;
                String projectId = jsonPoi.isNull("project_id") ? null : jsonPoi.optString("project_id", null);
                double lat = jsonLocation != null ? jsonLocation.optDouble("lat", 0) : 0;
                double lng = jsonLocation != null ? jsonLocation.optDouble("lng", 0) : 0;
                Coordinate coordinate = new Coordinate(lat, lng);
                point = new Point(projectId, coordinate);
            }
            Poi.Builder pb = new Poi.Builder(point);
            pb.identifier(jsonPoi.isNull("id") ? null : jsonPoi.optString("id", null))
                    .name(jsonPoi.isNull("name") ? null : jsonPoi.optString("name", null))
                    .infoHtml(jsonPoi.isNull("info") ? null : jsonPoi.optString("info", null));
            pb.categoryIdentifier(jsonPoi.isNull("category_id") ? null : jsonPoi.optString("category_id", null));
            if (jsonPoi.has("category_ids")) {
                JSONArray jsonArray = jsonPoi.optJSONArray("category_ids");
                if (jsonArray != null) {
                    List<String> list = new ArrayList<String>();
                    for(int i = 0; i < jsonArray.length(); i++) {
                        String str = jsonArray.optString(i);
                        if (str != null) {
                            list.add(str);
                        }
                    }
                    pb.categoryIdentifiers(list);
                }
            }
            if (jsonPoi.has("custom_fields")) {
                // Unlike category_ids, custom_fields is read strictly. A non-array value or a pair
                // without key or value throws JSONException, and a non-object element throws
                // ClassCastException at the cast.
                JSONArray jsonArray = jsonPoi.getJSONArray("custom_fields");
                Map<String, String> customFields = new HashMap<String, String>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject pair = (JSONObject) jsonArray.get(i);
                        // A repeated key keeps the last value.
                        customFields.put((pair.getString("key")), pair.getString("value"));
                    }
                }
                // type is read only when custom_fields exists. Its id and name go into the same
                // map under type_id and type_name, overwriting custom fields that use those keys.
                if (!jsonPoi.isNull("type")) {
                    JSONObject jsonType = jsonPoi.getJSONObject("type");
                    int typeId = jsonType.optInt("id", -1);
                    // -1 marks an absent or non-numeric id, so a real id of -1 is also left out.
                    if (typeId != -1) {
                        customFields.put("type_id", String.valueOf(typeId));
                    }
                    String typeName = (!jsonType.isNull("name")) ? jsonType.optString("name", null) : null;
                    if( typeName != null ){
                        customFields.put("type_name", typeName);
                    }
                }
                pb.customFields(customFields);
            }
            return pb.build();
        }
        // A null input yields null rather than an exception.
        return null;
    }
}
