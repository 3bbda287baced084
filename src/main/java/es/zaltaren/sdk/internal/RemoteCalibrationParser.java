/*
 * Maps one JSON object into a RemoteCalibration. It reads each field with a null-aware fallback,
 * parses both dates with the shared DateFormats.DATE_FORMAT and turns the state text into the
 * enum. A null object gives null.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.calibration.RemoteCalibration;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteCalibrationParser implements JsonParser<RemoteCalibration> {

    @Override
    public RemoteCalibration parse(JSONObject json) throws JSONException {
        if (json != null) {
            // isNull is true for a missing key as well as for a JSON null, so either case gives
            // null here. buildingId differs and falls back to an empty string instead.
            String identifier = json.isNull("calibrationId") ? null : json.optString("calibrationId", null);
            String name = json.isNull("name") ? null : json.optString("name", null);
            String floorIdentifier = json.isNull("floorId") ? null : json.optString("floorId", null);
            String buildingIdentifier = json.isNull("buildingId") ? "" : json.optString("buildingId", "");

            // Parse creation date
            String creationDateStr = json.isNull("creationDate") ? "" : json.optString("creationDate", "");
            // A missing, null or empty date leaves createdAt null. Text the format cannot parse is
            // caught and treated the same way, so a bad date never fails the whole object.
            Date createdAt = null;
            if (creationDateStr != null && !creationDateStr.isEmpty()) {
                try {
                    createdAt = DateFormats.DATE_FORMAT.parse(creationDateStr);
                } catch (Exception e) {
                    // an unparseable date is left unset
                    createdAt = null;
                }
            }

            // Parse modification date
            String modificationDateStr = json.isNull("modificationDate") ? "" : json.optString("modificationDate", "");
            // The modification date follows the same rules, each field on its own, so one date can
            // be set while the other is null.
            Date updatedAt = null;
            if (modificationDateStr != null && !modificationDateStr.isEmpty()) {
                try {
                    updatedAt = DateFormats.DATE_FORMAT.parse(modificationDateStr);
                } catch (Exception e) {
                    // an unparseable date is left unset
                    updatedAt = null;
                }
            }

            // Parse state
            String stateStr = json.isNull("state") ? null : json.optString("state", null);
            RemoteCalibration.State state;
            if (stateStr != null) {
                // Matching is exact and case-sensitive, so "used" or any unlisted text maps to
                // UNKNOWN, as does a missing state.
                state =
                    stateStr.equals("NOT_USED") ? RemoteCalibration.State.NOT_USED :
                        stateStr.equals("USED") ? RemoteCalibration.State.USED :
                            stateStr.equals("TRAINING") ? RemoteCalibration.State.TRAINING :
                                stateStr.equals("WAITING") ? RemoteCalibration.State.WAITING :
                                    stateStr.equals("FAILED") ? RemoteCalibration.State.FAILED :
                                        stateStr.equals("TRAIN_USED") ? RemoteCalibration.State.TRAIN_USED :
                                            RemoteCalibration.State.UNKNOWN;
            } else {
                state = RemoteCalibration.State.UNKNOWN;
            }

            String uri = json.isNull("uri") ? null : json.optString("uri", null);

            return new RemoteCalibration.Builder()
                .identifier(identifier)
                .name(name)
                .floorIdentifier(floorIdentifier)
                .buildingIdentifier(buildingIdentifier)
                .createdAt(createdAt)
                .updatedAt(updatedAt)
                .state(state)
                .uri(uri)
                .build();
        }

        return null;
    }
}
