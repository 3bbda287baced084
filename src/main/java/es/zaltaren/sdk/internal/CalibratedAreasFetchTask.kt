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
            override fun onSuccess(o: List<CalibrationArea>) {
                val auxList = o
                val buildingTmp = building
                val floorTmp = floor
                val list: MutableList<CalibrationArea> = ArrayList()
                val coordinateConverter = CoordinateConverter(
                    buildingTmp.dimensions,
                    buildingTmp.center,
                    buildingTmp.rotation
                )
                for (aux in auxList) {
                    val points = ArrayList<Point>()
                    for (cartesianCoordinate in aux.points.map { it.cartesianCoordinate }) {
                        // Cartesian y axis is flipped against the building height
                        val coordinate: Coordinate = coordinateConverter.toCoordinate(
                            CartesianCoordinate(
                                cartesianCoordinate.x,
                                buildingTmp.dimensions.height
                                        - cartesianCoordinate.y
                            )
                        )
                        points.add(
                            Point(
                                floorTmp.buildingIdentifier, floorTmp.identifier,
                                coordinate,
                                cartesianCoordinate
                            )
                        )
                    }
                    val builder = CalibrationArea.Builder(aux).points(points)
                    list.add(CalibrationArea(builder))
                }
                this@CalibratedAreasFetchTask.handler.onSuccess(list)
            }
        }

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
