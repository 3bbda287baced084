/*
 * Serializes a batch of real-time positions into one JSON body, splitting them into indoor and
 * outdoor arrays and stamping each with the session id given at construction.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionPayloadSerializer {
    public final long sessionId;

    public PositionPayloadSerializer(long sessionId) {
        this.sessionId = sessionId;
    }

    public String serialize(List<RealtimePosition> payloads) throws JSONException {
        JSONObject body = new JSONObject();
        // An empty list yields null instead of an empty object; a null list throws
        // NullPointerException.
        if(payloads.isEmpty()) {
            return null;
        }

        List<JSONObject> indoorPositions = new ArrayList<>();
        List<JSONObject> outdoorPositions = new ArrayList<>();
        for (RealtimePosition payload : payloads) {
            JSONObject singlePosition = new JSONObject();
            singlePosition.put("timestamp", payload.timestamp);
            singlePosition.put("device_id", payload.deviceId);
            // Precision passed to SdkUtils.roundToDecimals is 7 for coordinates, 2 for accuracy
            // and yaw, and 15 for indoor x and y.
            singlePosition.put("lat", SdkUtils.roundToDecimals(7, payload.latitude));
            singlePosition.put("lng", SdkUtils.roundToDecimals(7, payload.longitude));
            singlePosition.put("accuracy", SdkUtils.roundToDecimals(2, payload.accuracy));
            singlePosition.put("timestamp_session", this.sessionId);

            // A position with indoor data goes to the indoor array and uses its cartesian bearing
            // as yaw; otherwise outdoor must be non-null.
            if(payload.indoor != null) {
                singlePosition.put("yaw", SdkUtils.roundToDecimals(2, payload.indoor.cartesianBearingDegrees));
                singlePosition.put("x", SdkUtils.roundToDecimals(15, payload.indoor.x));
                singlePosition.put("y", SdkUtils.roundToDecimals(15, payload.indoor.y));
                singlePosition.put("building_id", payload.indoor.buildingId);
                singlePosition.put("level_id", payload.indoor.floorId);

                indoorPositions.add(singlePosition);
            } else {
                singlePosition.put("yaw", SdkUtils.roundToDecimals(2, payload.bearingDegrees));
                singlePosition.put("snr", payload.outdoor.snr);
                JSONArray buildingIds;
                // An outdoor building id like "42" becomes [42] and an empty one becomes []; a
                // non-numeric one throws NumberFormatException.
                if(!payload.outdoor.buildingId.isEmpty()) {
                    List<Integer> buildingIdsList = new ArrayList<>();
                    buildingIdsList.add(Integer.valueOf(payload.outdoor.buildingId));
                    buildingIds = new JSONArray(buildingIdsList);
                } else {
                    buildingIds = new JSONArray();
                }
                singlePosition.put("building_ids", buildingIds);

                outdoorPositions.add(singlePosition);
            }
        }

        // Each array key is written only when it has entries, so an all-outdoor batch produces
        // just outdoor_position.
        if(!outdoorPositions.isEmpty())
            body.put("outdoor_position", new JSONArray(outdoorPositions));
        if(!indoorPositions.isEmpty())
            body.put("indoor_position", new JSONArray(indoorPositions));

        return body.toString();
    }
}
