package es.zaltaren.sdk.location;

import es.zaltaren.sdk.model.MapperInterface;

import java.util.HashMap;
import java.util.Map;

public enum LocationStatus implements MapperInterface {
    STARTING,

    PREPARING_POSITIONING_MODEL,
    START_DOWNLOADING_POSITIONING_MODEL,
    RETRY_DOWNLOAD_POSITIONING_MODEL,
    PROCESSING_POSITIONING_MODEL,
    STARTING_POSITIONING,

    USER_NOT_IN_BUILDING,
    CALCULATING,
    NO_CONNECTION,

    /**
     * Compass calibration is required to have accurate angles.
     */
    COMPASS_CALIBRATION_NEEDED,

    /**
     * Compass calibration is not needed to have accurate angles.
     */
    COMPASS_CALIBRATION_NOT_NEEDED,

    BLE_NOT_AVAILABLE,

    GEOFENCES_NOT_AVAILABLE,

    AUTO_ENABLE_BLE_FORBIDDEN,

    /**
     * Prompt the user to grant the permission related to increase the priority of
     * android jobs to run as soon as possible
     */
    ALARM_PERMISSIONS_NEEDED_TO_AVOID_DOZE,

    TIME_SETTINGS_MANUAL,
    GLOBAL_LOCATION_NOT_FOUND,
    BLE_SENSOR_DISABLED_BY_USER,
    LOCATION_DISABLED,
    WIFI_SCAN_THROTTLED,
    STOPPED,
    BAD_ASSET_TRACKING_OPTIONS;

    /**
     * statusOrdinal follows declaration order. Inserting or reordering constants changes the
     * numbers that map consumers see, while statusName stays stable.
     */
    @Override
    public Map<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("statusName", name());
        map.put("statusOrdinal", ordinal());
        return map;
    }
}
