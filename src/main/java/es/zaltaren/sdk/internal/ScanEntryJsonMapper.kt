/*
 * Serializes one ScanEntry as a flat JSON object string, using snake_case keys for the device,
 * building and floor ids. With org.json, a null value passed to put leaves that key out.
 */
package es.zaltaren.sdk.internal

import org.json.JSONObject

internal class ScanEntryJsonMapper {

    fun toJson(scanEntry: ScanEntry) : String{
        return JSONObject()
            .put("timestamp", scanEntry.timestamp)
            .put("device_id", scanEntry.deviceIdentifier)
            .put("latitude", scanEntry.latitude)
            .put("longitude", scanEntry.longitude)
            .put("x", scanEntry.xCoordinate)
            .put("y", scanEntry.yCoordinate)
            .put("building_id", scanEntry.buildingIdentifier)
            .put("floor_id", scanEntry.floorIdentifier)
            .put("uuid", scanEntry.uuid)
            .put("major", scanEntry.major)
            .put("minor", scanEntry.minor)
            .put("power", scanEntry.power)
            .toString()
    }
}
