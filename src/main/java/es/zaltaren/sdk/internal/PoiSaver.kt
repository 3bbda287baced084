package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.cartography.Poi

internal abstract class PoiSaver : Loadable {
    private val poiDao = AppComponents.indoorPoisWithCategoriesDao()
    override fun deliver(obj: Any) {
        val data = obj as Collection<Poi>
        poiDao.flush()
        poiDao.insertPois(data.map { poi ->
            RoomPoi(
                CacheKeys.accountIdentifier,
                poi.identifier,
                poi.name,
                poi.infoHtml,
                poi.categoryIdentifier,
                poi.categoryIdentifiers,
                poi.run {
                    RoomPoint(
                        position.buildingIdentifier, position.floorIdentifier,
                        GeoCoordinate(
                            position.coordinate.latitude, position.coordinate.longitude
                        ),
                        CartesianPoint(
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
