/*
 * Builds a LocationRequest by laying remote configuration values over fixed defaults and then
 * applying local settings on top. Each create function copies one default map and overwrites its
 * entries with the fetched name/value pairs. It then parses the string form of the keys it knows
 * into a fresh builder. mergeLocalConfig writes every non-null local setting into those builders
 * and assembles the final request, so the builders must exist before it is called.
 * getLocationRequest starts the flow by giving a ConfigResponseHandler either to the remote data
 * fetcher or, when remote configuration is off, directly to its failure path.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.location.AssetTrackingOptions
import es.zaltaren.sdk.location.DiagnosticsOptions
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.OutdoorLocationOptions
import es.zaltaren.sdk.location.RouteAdjustment
import es.zaltaren.sdk.model.location.BeaconFilter

/**
 * Holds no instance state; all behaviour lives in the companion object below, together with the
 * callback type used to deliver a request.
 */
class RemoteConfigOptions {

    /**
     * Single-method callback, so Kotlin callers can pass a lambda; getLocationRequest hands it to
     * ConfigResponseHandler together with the local request.
     */
    fun interface LocationRequestListener {
        fun onLocationRequest(locationRequest: LocationRequest)
    }

    companion object RemoteConfigFactory {
        /** Merges the organization's remote configuration, as stored or fetched, into the request. */
        @JvmStatic
        fun getLocationRequest(request: LocationRequest, listener: LocationRequestListener) {
            // The handler is built before the branch, so the listener and the local request travel
            // with it whether or not a fetch runs.
            val handler = ConfigResponseHandler(listener, request)
            // When remote configuration is disabled, no fetch is attempted and the handler's
            // failure branch runs synchronously on the caller's thread with a mapped error.
            if (ZaltarenSdk.configuration().isUseRemoteConfig) AppComponents.remoteDataFetcher.fetchConfigurations(handler)
            else handler.onFailure(ErrorMapper.toError("Remote configuration is switched off"))
        }

        /**
         * Fallbacks for every key that createLocationRequestBuilder reads except
         * filter_beacon_uuids, which has no default and stays null unless the remote list supplies
         * it. The map is a mutable HashMap exposed as a public field, so writing to it changes the
         * defaults for every later call.
         */
        @JvmField
        val DEFAULT_LOCATION_REQUEST_VALUES = hashMapOf<String, Any>(
            "use_wifi" to true,
            "use_ble" to true,
            "use_gps" to false,
            "use_barometer" to false,
            "building_id" to "-1",
            "use_gyro" to true,
            "use_compass" to true,
            "ignore_wifi_throttling" to false,
            "auto_enable_ble_during_positioning" to true,
            "use_dead_reckoning" to false,
            "motion_mode" to LocationRequest.DEFAULT_MOTION_MODE,
            "use_foreground_service" to true,
            "use_locations_cache" to false,
            "use_battery_saver" to false,
            "realtime_update_interval" to LocationRequest.DEFAULT_REALTIME_UPDATE_INTERVAL,
            "smallest_displacement" to 0F,
            "position_interval" to 1000,
            "preload_info" to false,
            "avoid_doze" to false
        )

        /**
         * The thresholds are stored as Int 0 but read back through toString().toFloat(), which
         * gives 0.0.
         */
        @JvmField
        val DEFAULT_ROUTE_ADJUSTMENT_VALUES = hashMapOf<String, Any>(
            "use_route_adjustment" to false,
            "route_adjustment_distance_threshold" to 0,
            "route_adjustment_angle_difference_threshold" to 0
        )

        /**
         * building_detector_android holds an enum constant whose string form goes to
         * BuildingDetector.valueOf, so a remote override must be the exact constant name.
         */
        @JvmField
        val DEFAULT_OUTDOOR_LOCATION_VALUES = hashMapOf<String, Any>(
            "building_detector_android" to OutdoorLocationOptions.BuildingDetector.GPS_PROXIMITY,
            "scan_based_detector_always_on" to false,
            "use_geofences_in_building_selector" to false,
            "compute_interval" to 0,
            "update_interval" to 0,
            "minimum_outdoor_location_accuracy" to 0,
            "enable_outdoor_positions" to true,
            "average_snr_threshold" to 28F,
            "center_position_in_building_during_transition" to false,
            "enable_open_sky_detector" to false
        )

        /**
         * Diagnostics upload stays on unless a remote value or a local setting turns it off.
         */
        @JvmField
        val DEFAULT_DIAGNOSTICS_VALUES = hashMapOf<String, Any>(
            "upload_diagnostics_data" to true
        )

        /**
         * The empty-string default for asset_tracking_beacon_filters fails the blank check in
         * createAssetTrackingOptions and so becomes an empty filter list.
         */
        @JvmField
        val DEFAULT_ASSET_TRACKING_VALUES = hashMapOf<String, Any>(
            "asset_tracking_enabled" to false,
            "asset_tracking_scanning_interval" to 300,
            "asset_tracking_iterations_to_upload" to 1,
            "asset_tracking_beacon_filters" to ""
        )

        /**
         * Every value is parsed through toString, so it may arrive as a string or as a typed
         * object: "true" and true both give true, and any other text gives false. A null value
         * turns into "null", which is false for booleans but makes toInt, toFloat and valueOf
         * throw.
         */
        @JvmStatic
        fun createLocationRequestBuilder(remoteConfigurationWithValues:List<RemoteConfigurationValue>): LocationRequest.Builder {
            IoScope.logEvent("Remote config - Start", "remote_config")
            // A fresh copy per call keeps the shared defaults unchanged. Pairs are applied in list
            // order, so a name repeated in the list keeps its last value, and a name no builder
            // call reads is stored and ignored.
            val remoteConfigValues : HashMap<String, Any?> = HashMap(DEFAULT_LOCATION_REQUEST_VALUES)
            remoteConfigurationWithValues.forEach { remoteParam ->
                remoteConfigValues[remoteParam.name] = remoteParam.value
                // Every pair is logged, including names the builder below never reads.
                IoScope.logEvent("Remote config - ${ remoteParam.name }: ${ remoteParam.value }", "remote_config")
            }

            // motion_mode and realtime_update_interval must be exact enum constant names. A remote
            // position_interval of "2000" becomes interval 2000, while "2000.5" throws
            // NumberFormatException out of this function. Beacon UUIDs are split on commas without
            // trimming: "a,b" gives two filters, "a, b" keeps the leading space in the second
            // UUID, and an absent or blank value gives an empty list.
            return LocationRequest.Builder()
                .useWifi(remoteConfigValues["use_wifi"].toString().toBoolean())
                .useBle(remoteConfigValues["use_ble"].toString().toBoolean())
                .useGps(remoteConfigValues["use_gps"].toString().toBoolean())
                .useBarometer(remoteConfigValues["use_barometer"].toString().toBoolean())
                .buildingIdentifier(remoteConfigValues["building_id"].toString())
                .useGyro(remoteConfigValues["use_gyro"].toString().toBoolean())
                .useCompass(remoteConfigValues["use_compass"].toString().toBoolean())
                .ignoreWifiThrottling(remoteConfigValues["ignore_wifi_throttling"].toString().toBoolean())
                .autoEnableBleDuringPositioning(remoteConfigValues["auto_enable_ble_during_positioning"].toString().toBoolean())
                .useDeadReckoning(remoteConfigValues["use_dead_reckoning"].toString().toBoolean())
                .motionMode(LocationRequest.MotionMode.valueOf(remoteConfigValues["motion_mode"].toString()))
                .useForegroundService(remoteConfigValues["use_foreground_service"].toString().toBoolean())
                .useLocationsCache(remoteConfigValues["use_locations_cache"].toString().toBoolean())
                .useBatterySaver(remoteConfigValues["use_battery_saver"].toString().toBoolean())
                .realtimeUpdateInterval(LocationRequest.RealtimeUpdateInterval.valueOf(remoteConfigValues["realtime_update_interval"].toString()))
                .smallestDisplacement(remoteConfigValues["smallest_displacement"].toString().toFloat())
                .interval(remoteConfigValues["position_interval"].toString().toInt())
                .preloadInfo(remoteConfigValues["preload_info"].toString().toBoolean())
                .avoidDoze(remoteConfigValues["avoid_doze"].toString().toBoolean())
                .addBeaconFilters(remoteConfigValues["filter_beacon_uuids"]?.toString()?.takeIf { it.isNotBlank() }?.split(",")?.map { uuid ->
                    BeaconFilter.Builder().uuid(uuid).build()
                } ?: mutableListOf())
        }

        /**
         * Follows the same overlay-and-parse pattern for route adjustment. Both thresholds are
         * parsed as floats, so a remote "2.5" is accepted even though the defaults are whole
         * numbers.
         */
        @JvmStatic
        fun createRouteAdjustment(remoteConfigurationWithValues:List<RemoteConfigurationValue>): RouteAdjustment.Builder {
            // Later duplicates in the remote list overwrite earlier ones here as well.
            val remoteConfigValues : HashMap<String, Any?> = HashMap(DEFAULT_ROUTE_ADJUSTMENT_VALUES)
            remoteConfigurationWithValues.forEach { remoteParam ->
                remoteConfigValues.put(remoteParam.name, remoteParam.value)
            }
            IoScope.logEvent("Remote config - createRemoteRouteAdjustment", "remote_config")
            return RouteAdjustment.Builder()
                .useRouteAdjustment(remoteConfigValues["use_route_adjustment"].toString().toBoolean())
                .distanceThreshold(remoteConfigValues["route_adjustment_distance_threshold"].toString().toFloat())
                .angleDifferenceThreshold(remoteConfigValues["route_adjustment_angle_difference_threshold"].toString().toFloat())
        }

        /**
         * compute_interval, update_interval and minimum_outdoor_location_accuracy go through
         * toInt, so a fractional remote value such as "1.5" throws. average_snr_threshold accepts
         * it, and its 28F default is rendered as "28.0" and parses back to 28.0.
         */
        @JvmStatic
        fun createOutdoorLocationOptions(remoteConfigurationWithValues:List<RemoteConfigurationValue>): OutdoorLocationOptions.Builder {
            val remoteConfigValues : HashMap<String, Any?> = HashMap(DEFAULT_OUTDOOR_LOCATION_VALUES)
            remoteConfigurationWithValues.forEach { remoteParam ->
                remoteConfigValues.put(remoteParam.name, remoteParam.value)
            }
            IoScope.logEvent("Remote config - createRemoteOutdoorLocationOptions", "remote_config")
            return OutdoorLocationOptions.Builder()
                .buildingDetector(OutdoorLocationOptions.BuildingDetector.valueOf(remoteConfigValues["building_detector_android"].toString()))
                .scansBasedDetectorAlwaysOn(remoteConfigValues["scan_based_detector_always_on"].toString().toBoolean())
                .useGeofencesInBuildingSelector(remoteConfigValues["use_geofences_in_building_selector"].toString().toBoolean())
                .computeInterval(remoteConfigValues["compute_interval"].toString().toInt())
                .updateInterval(remoteConfigValues["update_interval"].toString().toInt())
                .minimumOutdoorLocationAccuracy(remoteConfigValues["minimum_outdoor_location_accuracy"].toString().toInt())
                .enableOutdoorPositions(remoteConfigValues["enable_outdoor_positions"].toString().toBoolean())
                .averageSnrThreshold(remoteConfigValues["average_snr_threshold"].toString().toFloat())
                .centerPositionInBuildingDuringTransition(remoteConfigValues["center_position_in_building_during_transition"].toString().toBoolean())
                .enableOpenSkyDetector(remoteConfigValues["enable_open_sky_detector"].toString().toBoolean())
        }

        /**
         * Only upload_diagnostics_data is read; any other remote name is copied into the map and
         * ignored.
         */
        @JvmStatic
        fun createDiagnosticsOptions(remoteConfigurationWithValues:List<RemoteConfigurationValue>): DiagnosticsOptions.Builder {
            val remoteConfigValues : HashMap<String, Any?> = HashMap(DEFAULT_DIAGNOSTICS_VALUES)
            remoteConfigurationWithValues.forEach { remoteParam ->
                remoteConfigValues.put(remoteParam.name, remoteParam.value)
            }
            IoScope.logEvent("Remote config - createRemoteDiagnosticsOptions", "remote_config")
            return DiagnosticsOptions.Builder()
                .uploadDiagnosticsData(remoteConfigValues["upload_diagnostics_data"].toString().toBoolean())
        }

        /**
         * The scanning interval is parsed as a Long and the iteration count as an Int. The filter
         * string is split on commas the same way as filter_beacon_uuids, so the default empty
         * string gives no filters.
         */
        @JvmStatic
        fun createAssetTrackingOptions(remoteConfigurationWithValues:List<RemoteConfigurationValue>): AssetTrackingOptions.Builder {
            val remoteConfigValues : HashMap<String, Any?> = HashMap(DEFAULT_ASSET_TRACKING_VALUES)
            remoteConfigurationWithValues.forEach { remoteParam ->
                remoteConfigValues.put(remoteParam.name, remoteParam.value)
            }

            val builder = AssetTrackingOptions.Builder()
            .setEnabled(remoteConfigValues["asset_tracking_enabled"].toString().toBoolean())
            .scanningInterval(remoteConfigValues["asset_tracking_scanning_interval"].toString().toLong())
            .scanIterationsToUpload(remoteConfigValues["asset_tracking_iterations_to_upload"].toString().toInt())
            .beaconFilters(remoteConfigValues["asset_tracking_beacon_filters"]?.toString()?.takeIf { it.isNotBlank() }?.split(",")?.map { uuid ->
                    BeaconFilter.Builder().uuid(uuid).build()
            } ?: mutableListOf())

            // Logged only after the builder is complete, so a parse failure above means this entry
            // is never written.
            IoScope.logEvent("Remote config - createAssetTrackingOptions", "remote_config")
            return builder
        }

        // Values set in the local request override the remote configuration.
        @JvmStatic
        fun mergeLocalConfig(
            remoteLocationRequest: LocationRequest.Builder,
            outdoorLocationOptions: OutdoorLocationOptions.Builder,
            routeAdjustment: RouteAdjustment.Builder,
            diagnosticsOptions: DiagnosticsOptions.Builder,
            assetTrackingOptions: AssetTrackingOptions.Builder,
            localLocationRequest:LocationRequest
        ): LocationRequest {
            // A local setting counts as set only when its getter returns non-null; set values are
            // written into the matching builder argument, and unset ones leave the remote value in
            // place. Each local sub-option object is first rebuilt through its builder's copy
            // constructor; the checks read these copies, while the log lines read the originals.
            // Setter results are discarded, so each override relies on the passed builders
            // changing in place, which leaves the caller's builders modified.
            val localOutdoorLocationOptions = OutdoorLocationOptions.Builder(localLocationRequest.outdoorLocationOptions).build()
            val localRouteAdjustment = RouteAdjustment.Builder(localLocationRequest.routeAdjustment).build()
            val localDiagnosticsOptions = DiagnosticsOptions.Builder(localLocationRequest.diagnosticsOptions).build()
            val localAssetTrackingOptions = AssetTrackingOptions.Builder(localLocationRequest.assetTrackingOptions).build()
            IoScope.logEvent("Local config changes", "remote_config")
            // With remote use_wifi false and local useWifi() true, the result uses Wi-Fi; with
            // local useWifi() null, it stays false.
            localLocationRequest.useWifi()?.let {
                remoteLocationRequest.useWifi(it)
                IoScope.logEvent("Local config - useWifi: ${localLocationRequest.useWifi()}", "remote_config")}
            localLocationRequest.useBle()?.let {
                remoteLocationRequest.useBle(it)
                IoScope.logEvent("Local config - useBle: ${localLocationRequest.useBle()}", "remote_config")}
            localLocationRequest.useGps()?.let {
                remoteLocationRequest.useGps(it)
                IoScope.logEvent("Local config - useGps: ${localLocationRequest.useGps()}", "remote_config")}
            localLocationRequest.useBarometer()?.let {
                remoteLocationRequest.useBarometer(it)
                IoScope.logEvent("Local config - useBarometer: ${localLocationRequest.useBarometer()}", "remote_config")}
            // A null local building identifier keeps the remote building_id, whose default is
            // "-1".
            localLocationRequest.buildingIdentifier?.let {
                remoteLocationRequest.buildingIdentifier(it)
                IoScope.logEvent("Local config - buildingId: ${localLocationRequest.buildingIdentifier}", "remote_config")}
            localLocationRequest.useGyro()?.let {
                remoteLocationRequest.useGyro(it)
                IoScope.logEvent("Local config - useGyro: ${localLocationRequest.useGyro()}", "remote_config")}
            localLocationRequest.useCompass()?.let {
                remoteLocationRequest.useCompass(it)
                IoScope.logEvent("Local config - useCompass: ${localLocationRequest.useCompass()}", "remote_config")}
            localLocationRequest.isIgnoreWifiThrottling()
                ?.let {
                    remoteLocationRequest.ignoreWifiThrottling(it)
                    IoScope.logEvent("Local config - ignoreWifiThrottling: ${localLocationRequest.isIgnoreWifiThrottling()}", "remote_config")
                }
            localLocationRequest.autoEnableBleDuringPositioning()?.let {
                remoteLocationRequest.autoEnableBleDuringPositioning(it)
                IoScope.logEvent("Local config - autoEnableBleDuringPositioning: ${localLocationRequest.autoEnableBleDuringPositioning()}", "remote_config")}
            localLocationRequest.useDeadReckoning()?.let {
                remoteLocationRequest.useDeadReckoning(it)
                IoScope.logEvent("Local config - useDeadReckoning: ${localLocationRequest.useDeadReckoning()}", "remote_config")}
            // motionMode and realtimeUpdateInterval are already enum values on the local side, so
            // no valueOf parsing happens here.
            localLocationRequest.motionMode?.let {
                remoteLocationRequest.motionMode(it)
                IoScope.logEvent("Local config - motionMode: ${localLocationRequest.motionMode}", "remote_config")}
            localLocationRequest.useForegroundService()?.let {
                remoteLocationRequest.useForegroundService(it)
                IoScope.logEvent("Local config - useForegroundService: ${localLocationRequest.useForegroundService()}", "remote_config")}
            localLocationRequest.useLocationsCache()?.let {
                remoteLocationRequest.useLocationsCache(it)
                IoScope.logEvent("Local config - useLocationsCache: ${localLocationRequest.useLocationsCache()}", "remote_config")}
            localLocationRequest.useBatterySaver()?.let {
                remoteLocationRequest.useBatterySaver(it)
                IoScope.logEvent("Local config - useBatterySaver: ${localLocationRequest.useBatterySaver()}", "remote_config")}
            localLocationRequest.realtimeUpdateInterval?.let {
                remoteLocationRequest.realtimeUpdateInterval(it)
                IoScope.logEvent("Local config - realtimeUpdateInterval: ${localLocationRequest.realtimeUpdateInterval}", "remote_config")}
            // Converted with toFloat, the same type the remote path parses smallest_displacement
            // into.
            localLocationRequest.smallestDisplacement?.let {
                remoteLocationRequest.smallestDisplacement(it.toFloat())
                IoScope.logEvent("Local config - smallestDisplacement: ${localLocationRequest.smallestDisplacement}", "remote_config")}
            // The route adjustment overrides sit among the location request overrides but write to
            // a separate builder, so their position in this sequence does not change the result.
            localRouteAdjustment.useRouteAdjustment()?.let {
                routeAdjustment.useRouteAdjustment(it)
                IoScope.logEvent("Local config - useRouteAdjustment: ${localRouteAdjustment.useRouteAdjustment()}", "remote_config")}
            localRouteAdjustment.distanceThreshold?.let {
                routeAdjustment.distanceThreshold(it)
                IoScope.logEvent("Local config - distanceThreshold: ${localRouteAdjustment.distanceThreshold}", "remote_config")}
            localRouteAdjustment.angleDifferenceThreshold?.let {
                routeAdjustment.angleDifferenceThreshold(it)
                IoScope.logEvent("Local config - angleDifferenceThreshold: ${localRouteAdjustment.angleDifferenceThreshold}", "remote_config")}
            // Converted with toInt, the same type the remote path parses position_interval into.
            localLocationRequest.interval?.let {
                remoteLocationRequest.interval(it.toInt())
                IoScope.logEvent("Local config - interval: ${localLocationRequest.interval}", "remote_config")}
            localLocationRequest.isPreloadInfo?.let {
                remoteLocationRequest.preloadInfo(it)
                IoScope.logEvent("Local config - preloadInfo: ${localLocationRequest.isPreloadInfo}", "remote_config")}
            localLocationRequest.avoidDoze()?.let {
                remoteLocationRequest.avoidDoze(it)
                IoScope.logEvent("Local config - avoidDoze: ${localLocationRequest.avoidDoze()}", "remote_config")}
            // A local filter list replaces the remote one only when it is non-empty. Clearing
            // first keeps remote UUIDs from mixing with the local ones, and an empty local list
            // leaves the remote filters in place.
            localLocationRequest.beaconFilters?.let {
                if(it.isNotEmpty()) {
                remoteLocationRequest.beaconFilters.clear()
                remoteLocationRequest.addBeaconFilters(it)
                  IoScope.logEvent("Local config - beaconUuids: ${localLocationRequest.beaconFilters}", "remote_config")
                }
            }
            // The notification settings have no remote key, so the builder can only get them from
            // the local request; unlike the other overrides, they are not logged.
            localLocationRequest.foregroundServiceNotification?.let {
                remoteLocationRequest.foregroundServiceNotification(it)
            }
            localLocationRequest.foregroundServiceNotificationOptions?.let {
                remoteLocationRequest.foregroundServiceNotificationOptions(it)
            }
            /*Outdoor location options*/
            localOutdoorLocationOptions.buildingDetector?.let {
                // Runs only when the rebuilt local outdoor options carry a building detector; the
                // same null-means-unset rule holds for each outdoor option below.
                outdoorLocationOptions.buildingDetector(it)
                IoScope.logEvent("Local config - buildingDetector: ${localLocationRequest.outdoorLocationOptions.buildingDetector}", "remote_config")}
            localOutdoorLocationOptions.isScansBasedDetectorAlwaysOn()?.let {
                outdoorLocationOptions.scansBasedDetectorAlwaysOn(it)
                IoScope.logEvent("Local config - scansBasedDetectorAlwaysOn: ${localLocationRequest.outdoorLocationOptions.isScansBasedDetectorAlwaysOn}", "remote_config")}
            localOutdoorLocationOptions.useGeofencesInBuildingSelector()?.let {
                outdoorLocationOptions.useGeofencesInBuildingSelector(it)
                IoScope.logEvent("Local config - useGeofencesInBuildingSelector: ${localLocationRequest.outdoorLocationOptions.useGeofencesInBuildingSelector()}", "remote_config")}
            localOutdoorLocationOptions.computeInterval?.let {
                outdoorLocationOptions.computeInterval(it)
                IoScope.logEvent("Local config - computeInterval: ${localLocationRequest.outdoorLocationOptions.computeInterval}", "remote_config")}
            localOutdoorLocationOptions.updateInterval?.let {
                outdoorLocationOptions.updateInterval(it)
                IoScope.logEvent("Local config - updateInterval: ${localLocationRequest.outdoorLocationOptions.updateInterval}", "remote_config")}
            localOutdoorLocationOptions.minimumOutdoorLocationAccuracy?.let {
                outdoorLocationOptions.minimumOutdoorLocationAccuracy(it)
                IoScope.logEvent("Local config - minimumOutdoorLocationAccuracy: ${localLocationRequest.outdoorLocationOptions.minimumOutdoorLocationAccuracy}", "remote_config")}
            // The local getter is isOutdoorPositionsEnabled, while the remote key is
            // enable_outdoor_positions; both end in enableOutdoorPositions.
            localOutdoorLocationOptions.isOutdoorPositionsEnabled()?.let {
                outdoorLocationOptions.enableOutdoorPositions(it)
                IoScope.logEvent("Local config - outdoorPositionsEnables: ${localLocationRequest.outdoorLocationOptions.isOutdoorPositionsEnabled}", "remote_config")}
            localOutdoorLocationOptions.averageSnrThreshold?.let {
                outdoorLocationOptions.averageSnrThreshold(it)
                IoScope.logEvent("Local config - averageSnrThreshold: ${localLocationRequest.outdoorLocationOptions.averageSnrThreshold}", "remote_config")}
            localOutdoorLocationOptions.centerPositionInBuildingDuringTransition()?.let {
                outdoorLocationOptions.centerPositionInBuildingDuringTransition(it)
                IoScope.logEvent("Local config - centerPositionInBuildingDuringTransitioning: ${localLocationRequest.outdoorLocationOptions.centerPositionInBuildingDuringTransition()}", "remote_config")}
            localOutdoorLocationOptions.enableOpenSkyDetector()?.let {
                outdoorLocationOptions.enableOpenSkyDetector(it)
                IoScope.logEvent("Local config - enableOpenSkyDetector: ${localLocationRequest.outdoorLocationOptions.enableOpenSkyDetector()}", "remote_config")}

            /*Diagnostics options*/
            localDiagnosticsOptions.isUploadDiagnosticsData()?.let {
                // When neither side sets this flag, the remote default keeps diagnostics uploads
                // on.
                diagnosticsOptions.uploadDiagnosticsData(it)
                IoScope.logEvent("Local config - isUploadMonitoringData: ${localLocationRequest.diagnosticsOptions.isUploadDiagnosticsData}", "remote_config")}
            /*assetTracking options*/
            localAssetTrackingOptions.isEnabled()?.let {
                assetTrackingOptions.setEnabled(it)
                IoScope.logEvent("Local config - assetTracking: ${localLocationRequest.assetTrackingOptions.isEnabled}", "remote_config")
            }
            localAssetTrackingOptions.scanningInterval()?.let {
                assetTrackingOptions.scanningInterval(it)
                IoScope.logEvent("Local config - assetTracking scanningInterval: ${localLocationRequest.assetTrackingOptions.scanningInterval()}", "remote_config")
            }
            localAssetTrackingOptions.iterationsToUpload()?.let {
                assetTrackingOptions.scanIterationsToUpload(it)
                IoScope.logEvent("Local config - assetTracking iterationsToUpload: ${localLocationRequest.assetTrackingOptions.iterationsToUpload()}", "remote_config")
            }
            // The local filter list is expected to be non-null here. An empty list keeps the
            // remote filters, and a non-empty one is passed to beaconFilters, the same setter the
            // remote path uses.
            if(localAssetTrackingOptions.beaconFilters.isNotEmpty()) {
                assetTrackingOptions.beaconFilters(localAssetTrackingOptions.beaconFilters)
                IoScope.logEvent("Local config - assetTracking: beaconFilters ${localLocationRequest.assetTrackingOptions.beaconFilters}", "remote_config")
            }
            IoScope.logEvent("Local config changes end", "remote_config")
            // The sub-option builders are built only after every override, so the objects attached
            // to the request include all local values before the final build.
            return remoteLocationRequest
                .outdoorLocationOptions(outdoorLocationOptions.build())
                .routeAdjustment(routeAdjustment.build())
                .diagnosticsOptions(diagnosticsOptions.build())
                .assetTrackingOptions(assetTrackingOptions.build())
                .build()
        }
    }
}
