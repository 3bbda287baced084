/*
 * Fetches a floor's calibrated areas, converts their points from building cartesian space into
 * geographic coordinates, and hands the result to the caller's handler. Running the task builds a
 * RequestConfig for the floor's calibrated_areas.json that is parsed by
 * ListParser(CalibratedAreaParser()). It then enqueues that request with a server-first cache
 * strategy on the loader's fetch executor. The success callback uses the building's dimensions,
 * center and rotation to convert each point before passing the rewritten areas on.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.location.util.CoordinateConverter
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.CalibrationArea
import es.zaltaren.sdk.model.cartography.Floor
import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Coordinate
import es.zaltaren.sdk.utils.Handler

class CalibratedAreasFetchTask(
    val dataManager: DataManager,
    val floor: Floor,
    val handler: Handler<Collection<CalibrationArea>>, val building: Building)
    : Runnable
{

    override fun run() {
        val loader = dataManager.remoteDataFetcher
        val floorIdentifier = floor.identifier

        val onCalibratedAreasListener = object : HandlerCallback<List<CalibrationArea>>(handler) {
            override fun onSuccess(areas: List<CalibrationArea>) {
                val list: MutableList<CalibrationArea> = ArrayList()
                // One converter is shared by all areas, since every point belongs to the same
                // building.
                val coordinateConverter = CoordinateConverter(
                    building.dimensions,
                    building.center,
                    building.rotation
                )
                for (area in areas) {
                    val points = ArrayList<Point>()
                    // For example, with a building height of 50, a cartesian y of 10 becomes 40
                    // before conversion. The Point still keeps the original, unflipped cartesian
                    // coordinate.
                    for (cartesianCoordinate in area.points.map { it.cartesianCoordinate }) {
                        // Cartesian y axis is flipped against the building height
                        val coordinate: Coordinate = coordinateConverter.toCoordinate(
                            CartesianCoordinate(
                                cartesianCoordinate.x,
                                building.dimensions.height
                                        - cartesianCoordinate.y
                            )
                        )
                        points.add(
                            Point(
                                floor.buildingIdentifier, floor.identifier,
                                coordinate,
                                cartesianCoordinate
                            )
                        )
                    }
                    // The builder copies the fetched area and replaces only its points, leaving
                    // the other fields unchanged.
                    val builder = CalibrationArea.Builder(area).points(points)
                    list.add(CalibrationArea(builder))
                }
                // This refers to the task's own handler, which receives the converted list in the
                // same order as the fetched areas.
                this@CalibratedAreasFetchTask.handler.onSuccess(list)
            }
        }

        // The cache store must be a CacheManager, or the cast throws ClassCastException.
        // checkInitialized runs before buildingsCache is read for the request.
        val configProvider = loader.cacheStore as CacheManager
        configProvider.checkInitialized()
        val poiRequestConfig = RequestConfig(
            loader.endpoint,
            ApiEndpoints.CALIBRATED_AREAS,
            ErrorFactory.floorResourcePath(
                floor.buildingIdentifier,
                floorIdentifier,
                "calibrated_areas.json"
            ),
            configProvider.buildingsCache,
            null ,
            TextStreamReader(),
            ListParser(CalibratedAreaParser()),
            "fetchCalibratedArea"
        )

        // SERVER_FIRST is set explicitly for this request rather than taken from the default fetch
        // options.
        loader.fetchExecutor.enqueue(
            DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder())
                .applyOptions(
                    NetworkOptionsImpl.Builder()
                        .setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST)
                        .build()
                ),
            CallbackAdapter(loader, onCalibratedAreasListener),
            poiRequestConfig,
            arrayOf(floorIdentifier),
            loader.context
        )
    }
}
