/*
 * Decides once per run whether the user is in a building, then starts, switches or stops indoor
 * positioning to match. It forwards either the indoor location or the last known position. When
 * the positioner has a scan-based detector, the building comes from that detector, the geofence
 * polygon cache, or the current indoor request. Otherwise it comes from GPS distance to the
 * nearest building. Every path through run posts the task again after 1000 ms, so it keeps polling
 * once a second on the given handler. It reads and changes shared positioner state, such as
 * currentBuildingId and the indoor tracker.
 */
package es.zaltaren.sdk.internal

import android.location.Location
import android.os.Handler
import es.zaltaren.sdk.internal.LocationTypes.Environment
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.OutdoorLocationOptions
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.Geofence
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.Point

class BuildingDetectionTask(
    val positioner: PositioningManager,
    val handler: Handler
) : Runnable {
    override fun run() {
        var building: Building? = null
        var shouldSendOutdoorLocation: Boolean
        if (positioner.buildingDetector != null) {
            val scansBasedBuildingDetector = positioner.buildingDetector!!
            // Indoor positioning is stopped once too many scans found no building
            val tooManyFails = positioner.indoorTracker.notInBuildingCount >= 10
            if (!positioner.indoorTracker.hasActiveRequests) {
                if (!scansBasedBuildingDetector.running) {
                    scansBasedBuildingDetector.start()
                }
            } else {
                if (tooManyFails) {
                    positioner.logger.log("scansBasedBuildingDetector: : start")
                    positioner.stopIndoor()
                    if (positioner.buildingDetector!!.running) {
                        //detector running with indoor stopped
                        positioner.buildingDetector!!.buildingId = null
                    } else {
                        positioner.buildingDetector!!.start()
                        positioner.logger.log("scansBasedBuildingDetector: : start")
                    }
                } else {
                    building = positioner.findBuilding(positioner.indoorRequest.buildingIdentifier)
                }
            }
            // "-1" is the sentinel for "no building detected", and it is also checked against
            // building identifiers further down.
            var detectedBuildingId = "-1"
            val detector = positioner.buildingDetector!!
            if (detector.buildingId != null) {
                detectedBuildingId = detector.buildingId!!
            } else if (detector.running) {
                // When the detector is running but has no building yet, the last outdoor fix is
                // built as a point with latitude as x and longitude as y. The first geofence
                // polygon in map order that contains it supplies the building id.
                val cache: GeofencePolygonCache? = positioner.floorDetector
                if (cache != null) {
                    val location: Location? = positioner.outdoorTracker.lastLocation
                    if (location != null) {
                        val coordinate =
                            Coordinate(location.latitude.toDouble(), location.longitude.toDouble())
                        val point: Point =
                            cache.geofencePolygonUtils.geometryFactory.createPoint(coordinate)
                        var geofence: Geofence? = null
                        for ((key, value) in cache.polygonsByGeofence) {
                            if (point.within(value)) {
                                geofence = key
                                break
                            }
                        }
                        detectedBuildingId = if (geofence != null) geofence.buildingIdentifier else "-1"
                    }
                }
            }
            if (detectedBuildingId != "-1") {
                positioner.logger.log("scansBasedBuildingDetector: building detected: $detectedBuildingId")
                for (buildingInfo in positioner.buildings) {
                    if (buildingInfo.identifier == detectedBuildingId) {
                        building = buildingInfo
                        break
                    }
                }
            }
            // Once ten or more scans have failed, the outdoor location is sent even if a building
            // was resolved.
            shouldSendOutdoorLocation =
                building == null || tooManyFails
        } else {
            val location = positioner.outdoorTracker.lastLocation
            // With no GPS fix yet, nothing is decided and the task just retries one second later.
            if (location == null) {
                positioner.logger.log("gpsBasedBuildingDetecto: googleLocation is null")
                positioner.postDelayed(handler,
                    this@BuildingDetectionTask,
                    1000
                )
                return
            }
            val distance: Float
            if (!positioner.indoorTracker.hasActiveRequests) {
                building = positioner.gpsProximityDetector!!.findNearest(location)
                distance = ErrorFactory.distanceOutsideBuilding(
                    building,
                    location
                )
                positioner.logger.log("distance to nearest building: " + building?.identifier + " : " + distance)
            } else {
                building = positioner.findBuilding(positioner.indoorRequest.buildingIdentifier)
                // While positioning indoors, the fix's accuracy radius is subtracted from the
                // distance and the result is clamped at 0, which makes leaving harder than
                // entering. For example, a distance of 130 with accuracy 40 gives 90, which keeps
                // indoor mode, while 130 alone would exceed the 100 limit.
                distance = Math.max(
                    0f, ErrorFactory.distanceOutsideBuilding(
                        building, location
                    ) - location.accuracy
                )
                positioner.logger.log("distance to positioning building: $distance")
            }
            shouldSendOutdoorLocation = building == null || distance > 100f
        }
        positioner.logger.log("shouldSendOutdoorLocation: $shouldSendOutdoorLocation")
        // The building == null test also lets the compiler treat building as non-null after this
        // block.
        if (shouldSendOutdoorLocation || building == null) {
            positioner.resendLastKnownPosition()
            if (positioner.indoorTracker.hasActiveRequests) {
                positioner.stopIndoor()
                if (positioner.buildingDetector != null && !positioner.buildingDetector!!.running) {
                    positioner.buildingDetector!!.start()
                    positioner.logger.log("scansBasedBuildingDetector: : start")
                }
            }
            positioner.postDelayed(handler,
                this@BuildingDetectionTask,
                1000
            )
            return
        }

        val options: OutdoorLocationOptions = positioner.request.outdoorLocationOptions
        val snrConfig = SnrConfig.fromOptions(options)
        // The classifier is reconfigured on every run from the current outdoor options, so option
        // changes take effect within a second.
        val classifier = positioner.outdoorDetector as IndoorOutdoorClassifier
        classifier.threshold = snrConfig
        classifier.emissionMatrix = snrConfig.weights
        // Building model info is fetched only when the building changes and the server SNR values
        // are not overridden. Setting currentBuildingId before the asynchronous fetch stops the
        // runs that follow from requesting it again.
        if (!options.overrideSnrServervalue()
            && positioner.currentBuildingId != building.identifier &&
            building.identifier != "-1"
        ) {
            positioner.currentBuildingId =
                building.identifier
            val identifier = building.identifier
            val lastConfig = DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder())
                .applyOptions(null)
            val dataLoader = AppComponents.remoteDataFetcher
            dataLoader.fetchBuildingModelInfo(
                identifier,
                lastConfig,
                CallbackAdapter<CalibrationInfo>(dataLoader, BuildingFetchCallback(positioner, lastConfig))
            )
        }
        val state =
            positioner.indoorTracker.state
        positioner.logger.log("indoor status: $state")
        // There are three cases here: no active indoor request starts one, a different building
        // restarts it, and the same building forwards the indoor location.
        if (!positioner.indoorTracker.hasActiveRequests) {
            //outdoor
            positioner.startIndoor(building)
            positioner.resendLastKnownPosition()
        } else {
            if (building.identifier != positioner.indoorRequest.buildingIdentifier) {
                positioner.logger.log(
                    String.format(
                        "stop positioning in building %s and start in building %s",
                        positioner.indoorRequest.buildingIdentifier,
                        building.identifier
                    )
                )
                positioner.stopIndoor()
                positioner.startIndoor(building)
                // After switching buildings, the last known position is resent only in outdoor
                // detection mode, and only when indoor is not prioritized or the open-sky detector
                // is enabled.
                if (positioner.detectionMode == Environment.OUTDOOR && (!positioner.prioritizeIndoor || positioner
                        .request.outdoorLocationOptions.enableOpenSkyDetector())
                ) {
                    positioner.resendLastKnownPosition()
                }
            } else {
                if (positioner.detectionMode === Environment.INDOOR || positioner.prioritizeIndoor || !positioner.request.outdoorLocationOptions
                        .enableOpenSkyDetector()
                ) {
                    var location: es.zaltaren.sdk.model.location.Location?
                    synchronized(positioner.indoorTracker) {
                        location = positioner.indoorTracker.lastLocation
                    }
                    if (location == null) {
                        // Power-proximity buildings are exempt from the not-calibrated error,
                        // because they can have no indoor location without calibrations.
                        if (state == LocationTracker.State.BUILDING_WITH_NO_CALIBRATIONS && !BuildingCustomFieldsUtils.isPowerProximity(building)) {
                            // Not calibrated
                            positioner.sendError(
                                ErrorFactory.createLocationError(
                                    LocationManager.Code.BUILDING_NOT_CALIBRATED,
                                    "The building is not calibrated"
                                )
                            )
                        }
                        positioner.resendLastKnownPosition()
                        positioner.postDelayed(handler,
                            this@BuildingDetectionTask,
                            1000
                        )
                        return
                    }
                    // Indoor locations are forwarded only while the tracker is starting or
                    // running, and any other state falls back to the last known position.
                    if (state === LocationTracker.State.RUNNING || state === LocationTracker.State.STARTING) {
                        //send indoor
                        positioner.sendLocationOrLastKnown(location!!, true)
                    } else {
                        positioner.resendLastKnownPosition()
                    }
                } else {
                    positioner.resendLastKnownPosition()
                }
            }
        }
        positioner.postDelayed(handler, this@BuildingDetectionTask,
            1000
        )
    }
}
