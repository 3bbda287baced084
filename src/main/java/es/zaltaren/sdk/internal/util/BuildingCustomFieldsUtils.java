/*
 * Reads per-building settings from a building's string-to-string custom fields map, each with its
 * own default. isMovable, isPowerProximity and isWifiVirtualMacSupportEnabled are true only for a
 * matching value, ignoring case. The three use* flags stay true unless the value is "false". The
 * floor and beacon readers check the raw value against the floors list or UUID syntax and fall
 * back when it does not fit.
 */
package es.zaltaren.sdk.internal.util;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.location.BeaconFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BuildingCustomFieldsUtils {

    private static final String GPS_DEFAULT_FLOOR_ID = "gps_default_floor_id";
    private static final String BEACONS_UUIDS = "beacons_uuids";
    private static final String IS_MOVABLE_STRING = "is_movable";
    private static final String POSITIONING_MODE_STRING = "positioning_mode";
    private static final String POWER_PROXIMITY_STRING = "power_proximity";
    private static final String WIFI_VIRTUAL_MAC_SUPPORT = "wifi_virtual_mac_support";
    private static final String USE_BLE_FLOOR_CLASSIFIER = "use_ble_floor_classifier";
    private static final String USE_WIFI_FLOOR_CLASSIFIER = "use_wifi_floor_classifier";
    private static final String USE_GPS = "use_gps";


    /**
     * Picks the floor in three steps: the configured id if some floor has that identifier, else
     * the first floor at level 0, else the first floor in the list. A missing key yields null,
     * which never matches. An empty floors list makes the final get(0) throw
     * IndexOutOfBoundsException.
     */
    public static String getGpsDefaultFloorIdFromCustomFields(Building building, List<Floor> floors) {
        String defaultFloorId = building.getCustomFields().get(GPS_DEFAULT_FLOOR_ID);
        for (Floor current : floors) {
            if (current.getIdentifier().equals(defaultFloorId)) {
                return defaultFloorId;

            }
        }
        // Default floor not found in floors list.
        for (Floor current : floors) {
            if (current.getLevel() == 0) {
                return current.getIdentifier();
            }
        }
        // None floor has level = 0. Return the first one.
        return floors.get(0).getIdentifier();
    }

    public static List<BeaconFilter> getBeaconFiltersFromCustomFields(Building building) {
        String uuids = building.getCustomFields().get(BEACONS_UUIDS);
        if (uuids == null) {
            return Collections.emptyList();
        }
        // The field holds a comma-separated list; entries are not deduplicated, so a repeated UUID
        // yields repeated filters.
        String[] split = uuids.split(",");
        List<BeaconFilter> result = new ArrayList<>();
        for (String beaconUuid : split) {
            try {
                String formattedUuid = beaconUuid.trim().toLowerCase();
                // Only dash-free entries are regrouped. For example,
                // "0123456789abcdef0123456789abcdef" becomes
                // "01234567-89ab-cdef-0123-456789abcdef".
                if (!formattedUuid.contains("-")){
                    //make sure we have 8-4-4-4 format
                    formattedUuid = formattedUuid.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)","$1-$2-$3-$4-$5");
                }
                // UUID.fromString rejects malformed text with IllegalArgumentException, which
                // skips just that entry. Rebuilding via uuid.toString() gives the filter the
                // canonical lowercase form.
                UUID uuid = UUID.fromString(formattedUuid);
                BeaconFilter.Builder builder = new BeaconFilter.Builder();
                builder.uuid(uuid.toString());
                result.add(builder.build());
            } catch (IllegalArgumentException e) {
                // an invalid UUID adds no filter
            }
        }
        return result;
    }

    /**
     * Concatenates each building's filters in list order, keeping duplicates across buildings.
     */
    public static List<BeaconFilter> getBeaconFiltersFromCustomFields(List<Building> buildings) {
        List<BeaconFilter> result = new ArrayList<>();
        for (Building building : buildings) {
            result.addAll(getBeaconFiltersFromCustomFields(building));
        }
        return result;
    }

    public static boolean isMovable(Building building) {
        Map<String, String> customFields = building.getCustomFields();
        if (!customFields.containsKey(IS_MOVABLE_STRING)) {
            return false;
        }
        return customFields.get(IS_MOVABLE_STRING).equalsIgnoreCase("true");
    }

    public static boolean isPowerProximity(Building building) {
        Map<String, String> customFields = building.getCustomFields();
        if (!customFields.containsKey(POSITIONING_MODE_STRING)) {
            return false;
        }
        // True only when positioning_mode equals "power_proximity", ignoring case; any other mode
        // returns false.
        return customFields.get(POSITIONING_MODE_STRING).equalsIgnoreCase(POWER_PROXIMITY_STRING);
    }

    public static boolean isWifiVirtualMacSupportEnabled(Building building) {
        String value = building.getCustomFields().get(WIFI_VIRTUAL_MAC_SUPPORT);
        if (value == null) {
            return false;
        } else {
            return value.equalsIgnoreCase("true");
        }
    }

    public static boolean useBleFloorClassifier(Building building){
        Map<String, String> customFields = building.getCustomFields();
        if (!customFields.containsKey(USE_BLE_FLOOR_CLASSIFIER)) {
            return true; //default
        }
        // Any value other than "false", ignoring case, keeps the classifier on; for example, "no"
        // or an empty string still returns true.
        return !customFields.get(USE_BLE_FLOOR_CLASSIFIER).equalsIgnoreCase("false");
    }

    public static boolean useWifiFloorClassifier(Building building){
        Map<String, String> customFields = building.getCustomFields();
        if (!customFields.containsKey(USE_WIFI_FLOOR_CLASSIFIER)) {
            return true; //default
        }
        return !customFields.get(USE_WIFI_FLOOR_CLASSIFIER).equalsIgnoreCase("false");
    }

    public static boolean useGps(Building building){
        Map<String, String> customFields = building.getCustomFields();
        if (!customFields.containsKey(USE_GPS)) {
            return true; //default
        }
        return !customFields.get(USE_GPS).equalsIgnoreCase("false");
    }
}
