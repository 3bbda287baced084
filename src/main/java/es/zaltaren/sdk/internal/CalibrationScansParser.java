/*
 * Turns a JSON response text into a list of calibration scans. Each entry of its "scans" array
 * becomes one CalibrationScans holding the entry's "calibration_id" and three position lists that
 * parseCoordinates reads under the keys "gt", "wifi" and "ble".
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.calibration.CalibrationScans;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalibrationScansParser implements ResponseParser<List<CalibrationScans>> {

    @Override
    public List<CalibrationScans> parse(String json) throws JSONException {
        // list stays null for null or empty input, so callers get null rather than an empty list;
        // an empty "scans" array gives an empty list.
        List<CalibrationScans> list = null;
        if (json != null && !json.isEmpty()) {
            JSONObject jsonCalibrationScansRequestResponse = new JSONObject(json);
            list = new ArrayList<>();

            // getJSONArray throws JSONException when "scans" is missing or not an array, so the
            // whole parse fails instead of returning part of the list.
            JSONArray jsonScansArray = jsonCalibrationScansRequestResponse.getJSONArray("scans");
            for (int scanIndex = 0; scanIndex < jsonScansArray.length(); scanIndex++) {
                JSONObject jsonScan = jsonScansArray.getJSONObject(scanIndex);
                String id = jsonScan.getString("calibration_id");
                List<CartesianCoordinate> groundTruthPositions = parseCoordinates(jsonScan, "gt");
                List<CartesianCoordinate> wifiPositions = parseCoordinates(jsonScan, "wifi");
                List<CartesianCoordinate> bluetoothPositions = parseCoordinates(jsonScan, "ble");
                CalibrationScans calibrationScans = new CalibrationScans(id, groundTruthPositions, wifiPositions, bluetoothPositions);
                list.add(calibrationScans);
            }
        }

        return list;
    }

    /**
     * Returns null when the key is absent (optJSONArray), so any of a scan's three lists may be
     * null, while an empty array gives an empty list. Each element needs numeric "x" and "y" or
     * getDouble throws; for example [{"x":1,"y":2}] yields one coordinate (1.0, 2.0).
     */
    public final List<CartesianCoordinate> parseCoordinates(JSONObject scanObject, String coordinatesType) throws JSONException {
        ArrayList<CartesianCoordinate> cartesianCoordinates = new ArrayList<>();
        JSONArray jsonCoordinatesList = scanObject.optJSONArray(coordinatesType);
        if (jsonCoordinatesList == null) {
            return null;
        }

        for (int scanIndex = 0; scanIndex < jsonCoordinatesList.length(); scanIndex++) {
            JSONObject jsonCoordinate = jsonCoordinatesList.getJSONObject(scanIndex);
            double x = jsonCoordinate.getDouble("x");
            double y = jsonCoordinate.getDouble("y");
            CartesianCoordinate cartesianCoordinate = new CartesianCoordinate(x, y);
            cartesianCoordinates.add(cartesianCoordinate);
        }

        return cartesianCoordinates;
    }
}
