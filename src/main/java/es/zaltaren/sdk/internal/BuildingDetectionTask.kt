package es.zaltaren.sdk.internal

import android.location.Location
import android.os.Handler
import es.zaltaren.sdk.internal.EnvironmentDetector.Environment
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils
import es.zaltaren.sdk.location.OutdoorLocationOptions
import es.zaltaren.sdk.model.cartography.Geofence
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.Point

class BuildingDetectionTask(
    val positioner: PositioningManager,
    val handler: Handler
) : Runnable {
    override fun run() {
        var building: BuildingInfo? = null
        var shouldSendTo: Boolean
        if (positioner.buildingDetector != null) {
            val scansBasedBuildingDetector = positioner.buildingDetector
            // Indoor positioning is stopped once too many scans found no building
            val tooManyFails = positioner.indoorTracker.notInBuildingCount >= 10
            if (!positioner.indoorTracker.hasActiveRequests()) {
                if (!scansBasedBuildingDetector.running) {
                    scansBasedBuildingDetector.start()
                }
            } else {
                if (tooManyFails) {
                    positioner.logger.log("scansBasedBuildingDetector: : start")
                    PositioningManager.stopIndoor(positioner)
                    if (positioner.buildingDetector.running) {
                        //detector running with indoor stopped
                        positioner.buildingDetector.buildingId = null
                    } else {
                        positioner.buildingDetector.start()
                        positioner.logger.log("scansBasedBuildingDetector: : start")
                    }
                } else {
                    building = PositioningManager.findBuilding(positioner, positioner.indoorRequest.buildingIdentifier)
                }
            }
            var buildingidUpdated = "-1"
            val detector = positioner.buildingDetector
            if (detector.buildingId != null) {
                buildingidUpdated = detector.buildingId
            } else if (detector.running) {
                val cache: GeofencePolygonCache? = positioner.geofencePolygonCache
                if (cache != null) {
                    val location: Location? = positioner.outdoorTracker.lastLocation
                    if (location != null) {
                        val coordinate =
                            Coordinate(location.latitude.toDouble(), location.longitude.toDouble())
                        val point: Point =
                            cache.locator.geometryFactory.createPoint(coordinate)
                        var geofence: Geofence? = null
                        for ((key, value) in cache.polygonsByGeofence) {
                            if (point.within(value)) {
                                geofence = key
                                break
                            }
                        }
                        buildingidUpdated = if (geofence != null) geofence.buildingIdentifier else "-1"
                    }
                }
            }
            if (buildingidUpdated != "-1") {
                positioner.logger.log("scansBasedBuildingDetector: building detected: $buildingidUpdated")
                for (buildingInfo in positioner.buildings) {
                    if (buildingInfo.identifier == buildingidUpdated) {
                        building = buildingInfo
                        break
                    }
                }
            }
            shouldSendTo =
                building == null || tooManyFails
        } else {
            val location = positioner.outdoorTracker.lastLocation
            if (location == null) {
                positioner.logger.log("gpsBasedBuildingDetecto: googleLocation is null")
                PositioningManager.handlerPostDelayed(
                    positioner,
                    handler,
                    this@BuildingDetectionTask,
                    1000
                )
                return
            }
            val distance: Float
            if (!positioner.indoorTracker.hasActiveRequests()) {
                building = positioner.gpsProximityDetector.findNearest(location)
                distance = ErrorFactory.distanceOutsideBuilding(
                    building,
                    location
                )
                positioner.logger.log("distance to nearest building: " + building?.identifier + " : " + distance)
            } else {
                building = PositioningManager.findBuilding(positioner, positioner.indoorRequest.buildingIdentifier)
                distance = Math.max(
                    0f, ErrorFactory.distanceOutsideBuilding(
                        building, location
                    ) - location.accuracy
                )
                positioner.logger.log("distance to positioning building: $distance")
            }
            shouldSendTo = building == null || distance > 100f
        }
        positioner.logger.log("shouldSendOutdoorLocation: $shouldSendTo")
        if (shouldSendTo || building == null) {
            PositioningManager.resendLastKnownPosition(positioner)
            if (positioner.indoorTracker.hasActiveRequests()) {
                PositioningManager.stopIndoor(positioner)
                if (positioner.buildingDetector != null) {
                    positioner.buildingDetector.start()
                    positioner.logger.log("scansBasedBuildingDetector: : start")
                }
            }
            PositioningManager.handlerPostDelayed(
                positioner,
                handler,
                this@BuildingDetectionTask,
                1000
            )
            return
        }

        val options: OutdoorLocationOptions = positioner.request.outdoorLocationOptions
        val snrConfig = SnrConfig.fromOptions(options)
        val classifier = positioner.outdoorDetector as IndoorOutdoorClassifier
        classifier.threshold = snrConfig
        classifier.emissionMatrix = snrConfig.weights
        if (!options.overrideSnrServervalue()
            && positioner.currentBuildingId != building.identifier &&
            building.identifier != "-1"
        ) {
            positioner.currentBuildingId =
                building.identifier
            val identifier = building.identifier
            val lastConfig = ConfigBuilder(ConfigBuilder.Builder())
                .withNetworkOptions(null)
            val dataLoader = AppComponents.dataLoader
            dataLoader.fetchBuildingModelInfo(
                identifier,
                lastConfig,
                DataLoaderCallback(dataLoader, BuildingModelCallback(positioner, lastConfig))
            )
        }
        val state =
            positioner.indoorTracker.state
        positioner.logger.log("indoor status: $state")
        if (!positioner.indoorTracker.hasActiveRequests()) {
            //outdoor
            positioner.sendPosition(building)
            PositioningManager.resendLastKnownPosition(positioner)
        } else {
            if (building.identifier != positioner.indoorRequest.buildingIdentifier) {
                positioner.logger.log(
                    String.format(
                        "stop positioning in building %s and start in building %s",
                        positioner.indoorRequest.buildingIdentifier,
                        building.identifier
                    )
                )
                PositioningManager.stopIndoor(positioner)
                positioner.sendPosition(building)
                if (positioner.detectionMode == Environment.OUTDOOR && (!positioner.isPrioritizeIndoor || positioner
                        .request.outdoorLocationOptions.enableOpenSkyDetector())
                ) {
                    PositioningManager.resendLastKnownPosition(positioner)
                }
            } else {
                if (positioner.detectionMode === Environment.INDOOR || positioner.isPrioritizeIndoor || !positioner.request.outdoorLocationOptions
                        .enableOpenSkyDetector()
                ) {
                    var location: es.zaltaren.sdk.model.location.Location?
                    synchronized(positioner.indoorTracker) {
                        location = positioner.indoorTracker.lastLocation
                    }
                    if (location == null) {
                        if (!building.calibrated && !BuildingCustomFieldsUtils.isPowerProximity(building)) {
                            // Not calibrated
                            positioner.sendError(
                                ErrorFactory.createLocationError(
                                    8003,
                                    "The building is not calibrated"
                                )
                            )
                        }
                        PositioningManager.resendLastKnownPosition(positioner)
                        PositioningManager.handlerPostDelayed(
                            positioner,
                            handler,
                            this@BuildingDetectionTask,
                            1000
                        )
                        return
                    }
                    if (state === LocationTracker.State.RUNNING || state === LocationTracker.State.STARTING) {
                        //send indoor
                        positioner.sendLocationOrLastKnown(location!!, true)
                    } else {
                        PositioningManager.resendLastKnownPosition(positioner)
                    }
                } else {
                    PositioningManager.resendLastKnownPosition(positioner)
                }
            }
        }
        PositioningManager.handlerPostDelayed(
            positioner,
            handler, this@BuildingDetectionTask,
            1000
        )
    }
}
