/*
 * One stored scan record: a beacon's uuid, major, minor and power, with time, device,
 * organization, building, floor and coordinates; x and y may be null.
 */
package es.zaltaren.sdk.internal

internal data class RoomScanEntry(
    val id: Long = 0,
    val organization: String,
    val timestamp: Long,
    val deviceIdentifier: Long,
    val latitude: Double,
    val longitude: Double,
    val x: Double?,
    val y: Double?,
    val buildingIdentifier: String,
    val floorIdentifier: String,
    val uuid: String,
    val major: String,
    val minor: String,
    val power: Int
) {
    companion object
}
