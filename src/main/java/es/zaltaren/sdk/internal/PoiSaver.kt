/*
 * Saves a delivered collection of points of interest through the DAO obtained from AppComponents,
 * turning each one into a row tagged with the device id. deliver flushes the DAO before inserting
 * the rows, and cancel flushes and clears the same DAO.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Poi
import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Coordinate

internal abstract class PoiSaver<T> : Loadable<T> {
    protected val poiDao = AppComponents.indoorPoisWithCategoriesDao()
    override fun deliver(obj: T) {
        // The generic payload is cast to a collection of Poi. A T that is not such a collection
        // throws ClassCastException here, before the DAO is touched.
        val data = obj as Collection<Poi>
        poiDao.flush()
        poiDao.insertPois(data.map { poi ->
            RoomPoi(
                AppComponents.deviceId,
                poi.identifier,
                poi.name,
                poi.infoHtml,
                poi.categoryIdentifier,
                poi.categoryIdentifiers,
                poi.run {
                    // The position is copied field by field into new Coordinate and
                    // CartesianCoordinate objects instead of reusing the Poi's own instances.
                    RoomPoint(
                        position.buildingIdentifier, position.floorIdentifier,
                        Coordinate(
                            position.coordinate.latitude, position.coordinate.longitude
                        ),
                        CartesianCoordinate(
                            position.cartesianCoordinate.x, position.cartesianCoordinate.y
                        )
                    )
                },
                poi.customFields,
            )
        })
    }

    override fun cancel() {
        poiDao.flush()
        poiDao.clear()
    }
}
