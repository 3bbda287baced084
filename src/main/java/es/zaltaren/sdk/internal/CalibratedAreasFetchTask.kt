package es.zaltaren.sdk.internal

import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.location.util.CoordinateConverter
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.Floor
import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Coordinate
import es.zaltaren.sdk.utils.Handler

class CalibratedAreasFetchTask(
    val dataManager: DataManager,
    val floor: Floor,
    val handler: Handler, val building: Building)
    : Runnable
{

    override fun run() {
        val loader = dataManager.dataLoader
        val floorIdentifier = floor.identifier

        val onCalibratedAreasListener = object : HandlerCallback(handler) {
            override fun onSuccess(o: Any) {
                val auxList = o as List<CalibratedArea>
                val buildingTmp = building
                val floorTmp = floor
                val list: MutableList<Any> = ArrayList<Any>()
                val coordinateConverter = CoordinateConverter(
                    buildingTmp.dimensions,
                    buildingTmp.center,
                    buildingTmp.rotation
                )
                for (aux in auxList) {
                    val points = ArrayList<Point>()
                    for (cartesianCoordinate in aux.coordinates) {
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
                    val builder = CalibratedArea.Builder(aux).withPoints(points)
                    list.add(CalibratedArea(builder))
                }
                this@CalibratedAreasFetchTask.handler.onSuccess(list)
            }
        }

        val configProvider = loader.configProvider as CachedConfigProvider
        configProvider.initialize()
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
            ResponseConverter(),
            ListParser(CalibratedAreaParser()),
            "fetchCalibratedArea"
        )

        loader.fetchExecutor.enqueue(
            ConfigBuilder(ConfigBuilder.Builder())
                .withNetworkOptions(
                    NetworkOptionsImpl.Builder()
                        .setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST)
                        .build()
                ),
            DataLoaderCallback(loader, onCalibratedAreasListener),
            poiRequestConfig,
            arrayOf(floorIdentifier),
            loader.context
        )
    }
}
