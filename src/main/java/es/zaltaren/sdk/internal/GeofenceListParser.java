/*
 * Turns a JSON array of geofence objects into Geofence values in array order. Each polygon point
 * is tagged with the building and floor of its geofence.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a list of geofences: id, name, code, description, info, project_id (building), floor_id and a polygon of
 * points {x, y, lat, lng}.
 */
public class GeofenceListParser implements ArrayParser<List<Geofence>> {
    @Override
    public List<Geofence> parseArray(JSONArray jArray) throws JSONException {
        List<Geofence> geofences = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject json = jArray.getJSONObject(i);
            // Missing building or floor ids become empty strings and are copied into every point.
            String buildingId = json.optString("project_id", ""), floorId = json.optString("floor_id", "");
            JSONArray polygon = json.optJSONArray("polygon");
            List<Point> points = new ArrayList<>();
            // A geofence without a polygon gets an empty point list. Missing coordinates default
            // to 0.
            for (int j = 0; polygon != null && j < polygon.length(); j++) {
                JSONObject point = polygon.getJSONObject(j);
                points.add(new Point(buildingId, floorId, new Coordinate(point.optDouble("lat", 0), point.optDouble("lng", 0)),
                        new CartesianCoordinate(point.optDouble("x", 0), point.optDouble("y", 0))));
            }
            // A missing id stays null while the text fields default to empty. An array element
            // that isn't an object makes getJSONObject throw JSONException, which ends the whole
            // parse.
            geofences.add(new Geofence.Builder().identifier(json.optString("id", null))
                    .name(json.optString("name", "")).code(json.optString("code", ""))
                    .description(json.optString("description", "")).infoHtml(json.optString("info", ""))
                    .buildingIdentifier(buildingId).floorIdentifier(floorId).polygonPoints(points).build());
        }
        return geofences;
    }
}
