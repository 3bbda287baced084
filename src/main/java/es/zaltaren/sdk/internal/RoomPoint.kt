package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Coordinate

/**
 * Room point in geographic and cartesian coordinates.
 *
 * @property buildingIdentifier Building identifier
 * @property floorIdentifier Floor identifier
 * @property coordinate Geographic coordinate
 * @property cartesianCoordinate Cartesian coordinate
 *
 */
data class RoomPoint(
    val buildingIdentifier: String,
    val floorIdentifier: String,
    val coordinate: Coordinate,
    val cartesianCoordinate: CartesianCoordinate,
)
