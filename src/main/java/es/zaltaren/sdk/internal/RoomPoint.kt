package es.zaltaren.sdk.internal

/**
 * Room point in geographic and cartesian coordinates.
 *
 * @property buildingIdentifier Building identifier
 * @property floorIdentifier Floor identifier
 * @property coordinate Geographic coordinate
 * @property cartesianCoordinate Cartesian coordinate
 *
 */
internal data class RoomPoint(
    val buildingIdentifier: String,
    val floorIdentifier: String,
    val coordinate: GeoCoordinate,
    val cartesianCoordinate: CartesianPoint,
)
