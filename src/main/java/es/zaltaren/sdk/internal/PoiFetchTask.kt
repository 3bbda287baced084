/*
 * Loads one POI of an account from the local database and turns the stored row into the SDK Poi
 * model, wrapped in a DBResponse. A missing row gives an empty list with hasData false. A found
 * row gives a one-item list with hasData true.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Coordinate

internal class PoiFetchTask(
    private val accountIdentifier: String,
    private val poiId: String
) : PoiSaver<Collection<Poi>>() {

    override fun load(): DBResponse<Collection<Poi>> {
        val poiEntity: RoomPoi? = poiDao.findOne(accountIdentifier, poiId)

        val pois = if (poiEntity != null) {
            // The stored position is rebuilt field by field: the geographic coordinate, then
            // cartesian x and y, then the point with its building and floor identifiers.
            val coordinate = with(poiEntity.position.coordinate) {
                Coordinate(latitude, longitude)
            }

            val cartesianCoordinate = with(poiEntity.position.cartesianCoordinate) {
                CartesianCoordinate(x, y)
            }

            val point = with(poiEntity.position) {
                Point(buildingIdentifier, floorIdentifier, coordinate, cartesianCoordinate)
            }

            // Both the single category identifier and the list of category identifiers are set on
            // the builder, along with the name, HTML info and custom fields.
            val poi = Poi.Builder(point)
                .identifier(poiEntity.poiIdentifier)
                .name(poiEntity.name)
                .infoHtml(poiEntity.infoHtml)
                .categoryIdentifier(poiEntity.poiCategoryIdentifier)
                .categoryIdentifiers(poiEntity.poiCategoryIdentifiers)
                .customFields(poiEntity.customFields)
                .build()

            listOf(poi)
        } else listOf()

        return DBResponse(
            data = pois,
            hasData = poiEntity != null
        )
    }
}
