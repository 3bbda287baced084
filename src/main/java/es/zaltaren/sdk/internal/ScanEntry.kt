/*
 * Identity uses only timestamp, uuid, major and minor. Two readings of the same beacon at the same
 * instant are equal even when their position, device or power differ, so sets and maps keep just
 * one of them.
 */
package es.zaltaren.sdk.internal

/*
    Represents a single Bluetooth beacon scan entry.
 */
class ScanEntry(
    val timestamp: Long,
    val deviceIdentifier: Long,
    val latitude: Double,
    val longitude: Double,
    val xCoordinate: Double?,
    val yCoordinate: Double?,
    val buildingIdentifier: String,
    val floorIdentifier: String,
    val uuid: String,
    val major: String,
    val minor: String,
    val power: Int
) {

    /**
     * The hash joins the same four fields that equals compares, so equal entries hash alike; for
     * example, 1000, "u", "1", "2" hashes the string "1000:u:1:2".
     */
    override fun hashCode() = "$timestamp:$uuid:$major:$minor".hashCode()

    /**
     * Compares uuid, major and minor, then timestamp; all other fields are ignored.
     */
    override fun equals(other: Any?): Boolean =
        if (this === other) true
        else if (other !is ScanEntry) false
        else if (uuid != other.uuid) false
        else if (major != other.major) false
        else if (minor != other.minor) false
        else timestamp == other.timestamp
    /**
     * Lists every field, with xCoordinate and yCoordinate shown as x and y.
     */
    override fun toString(): String {
        return "ScanEntry(timestamp=$timestamp," +
                " deviceIdentifier=$deviceIdentifier," +
                " latitude=$latitude, longitude=$longitude," +
                " x=$xCoordinate, y=$yCoordinate," +
                " buildingIdentifier=$buildingIdentifier," +
                " floorIdentifier=$floorIdentifier," +
                " uuid=$uuid," +
                " major=$major," +
                " minor=$minor," +
                " power=$power)"
    }
}
