/*
 * Every point becomes a Point that carries the area's building and floor ids, a null geographic
 * coordinate, and its own x and y.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.CalibrationArea;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a calibrated area of a floor: {"id", "name", "floor_id", "building_id", "points": [{"x", "y"}]}, its points
 * in the building's cartesian coordinates.
 */
public final class CalibratedAreaParser implements JsonParser<CalibrationArea> {
    @Override
    public CalibrationArea parse(JSONObject json) throws JSONException {
        // Missing ids stay null, and the same floorId and buildingId go to every point and to the
        // area.
        String buildingId = json.optString("building_id", null), floorId = json.optString("floor_id", null);
        List<Point> points = new ArrayList<>();
        JSONArray array = json.optJSONArray("points");
        // A missing points array leaves the list empty; {"x":1.5,"y":2} gives
        // CartesianCoordinate(1.5, 2.0), and a point without x or y throws JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject point = array.getJSONObject(i);
            points.add(new Point(buildingId, floorId, null, new CartesianCoordinate(point.getDouble("x"), point.getDouble("y"))));
        }
        return new CalibrationArea.Builder(json.optString("id", null), json.optString("name", null), floorId, buildingId)
                .points(points).build();
    }
}
