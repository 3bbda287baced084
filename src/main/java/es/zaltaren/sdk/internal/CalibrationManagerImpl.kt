/*
 * Records a calibration walk and manages calibrations kept on the device and on the server. start
 * turns global scan flags on, sends command 1 to CalibrationService, creates a CalibrationSession
 * that gets Wi-Fi and BLE scans through sensorData and scanForwarder, and seeds it with the first
 * position. stop unregisters the session, sends command 2 and returns a report but keeps the
 * session, so save, undoPoint and redoPoint still work on it. cancel drops the session, and
 * checkStarted makes every session operation require start first. The other methods fetch, enable,
 * disable, upload and delete calibrations through AppComponents.remoteDataFetcher and uploader.
 */
package es.zaltaren.sdk.internal

import android.content.Intent
import android.net.wifi.ScanResult
import es.zaltaren.sdk.calibration.CalibrationListener
import es.zaltaren.sdk.calibration.CalibrationManager
import es.zaltaren.sdk.calibration.CalibrationRequest
import es.zaltaren.sdk.calibration.internal.CalibrationService
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils
import es.zaltaren.sdk.location.util.CoordinateConverter
import es.zaltaren.sdk.model.calibration.CalibrationReport
import es.zaltaren.sdk.model.calibration.CalibrationScans
import es.zaltaren.sdk.model.calibration.LocalCalibration
import es.zaltaren.sdk.model.calibration.RemoteCalibration
import es.zaltaren.sdk.model.calibration.ScansType
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.Floor
import es.zaltaren.sdk.model.location.Coordinate
import es.zaltaren.sdk.utils.Handler
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.Identifier
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class CalibrationManagerImpl(
    val sessionId: Long,
    var buildingIdentifier: String,
    var storage: ContextHolder,
    var beaconBuffer: EventBuffer<Beacon>,
    var wifiBuffer: EventBuffer<ScanResult>,
    var calibrationFiles: CalibrationStorage,
    var uploader: CalibrationUploader,
    var fileStore: TaggedPair,
    var sensorData: SensorDataHolder,
    var scanSettings: WifiFlags
) : CalibrationManager {
    /**
     * Assigned at the top of start, before session is set, so any method that passes checkStarted
     * can read it; add uses its building to convert coordinates.
     */
    lateinit var request: CalibrationRequest
    /**
     * Null until start and set back to null only by cancel; stop leaves it in place, so the
     * recorded samples and events stay available for save, undo and redo.
     */
    var session: CalibrationSession? = null
    /** Hands the unified scanner's Wi-Fi and BLE scans to the listeners of [sensorData] while recording. */
    private val scanForwarder = object : BleScanner.ScanListener {
        // The listener list is copied under the sensorData lock and the callbacks run on the copy,
        // so a session added or removed during dispatch cannot break the iteration and no callback
        // runs while the lock is held.
        override fun onRangingEvent(scan: BeaconBatch) = synchronized(sensorData) { sensorData.listeners.toList() }.forEach { it.onBeaconBatch(scan) }
        override fun onMonitoringEvent(scanInfo: WifiData) = synchronized(sensorData) { sensorData.listeners.toList() }.forEach { it.onWifi(scanInfo) }
    }
    /**
     * The order matters: flags and beacon filters are set before the scanner starts, and the
     * session is registered before scans are forwarded to it.
     */
    @Synchronized
    override fun start(
        request: CalibrationRequest,
        initialPosition: Coordinate,
        listener: CalibrationListener,
    ) {
        this.request = request
        val context = storage.context
        // These flags live on WifiFlags itself, not on the injected scanSettings, so they are
        // shared by everything that reads them; GPS recording is turned off for calibration.
        WifiFlags.wifiEnabled = request.isRecordWifi
        WifiFlags.bleEnabled = request.isRecordBle
        WifiFlags.recordGps = false
        WifiFlags.calibrationMode = true
        val intent = Intent(context, CalibrationService::class.java)
        // Command 1 starts the service; stop later sends command 2 to the same service.
        intent.putExtra("command", 1)
        context.startService(intent)
        // The beacon filters come from the building's custom fields and replace those in the
        // caller's request; only the filtered copy is used for scanner settings.
        val filteredRequest = CalibrationRequest.newBuilder(request)
            .beaconFilters(BuildingCustomFieldsUtils.getBeaconFiltersFromCustomFields(request.building))
            .build()
        val beaconIdentifiers: List<Identifier> = ErrorFactory.toBeaconIdentifiers(filteredRequest.beaconFilters)
        scanSettings.beaconIdentifiers = beaconIdentifiers
        scanSettings.isWifiVirtualMacSupportEnabled =
            BuildingCustomFieldsUtils.isWifiVirtualMacSupportEnabled(filteredRequest.building)
        // The session starts with an empty sample list and gets this manager as its last argument.
        val newSession = CalibrationSession(
            sessionId,
            ArrayList(),
            buildingIdentifier,
            request,
            beaconBuffer,
            wifiBuffer,
            this
        )
        session = newSession
        // Uses the same lock that scanForwarder takes when it copies the listener list.
        synchronized(sensorData) {
            sensorData.listeners.add(newSession)
        }
        AppComponents.unifiedScanner.run {
            addListenerWithFilter(scanForwarder, BleScanner.ScanFilter.NoFilter)
            // The Wi-Fi registration carries the building's virtual MAC setting read just above,
            // so it must stay after the assignment to scanSettings.
            addListenerWithWifiCheck(scanForwarder, BleScanner.WifiVirtualMacFilter.CheckWifiVirtualMacSupport(scanSettings.isWifiVirtualMacSupportEnabled))
            startForeground(null, request.isRecordWifi, request.isRecordBle, false)
        }
        // All counters and statistics are reset explicitly before the first sample is added.
        newSession.recording = true
        newSession.listener = listener
        newSession.lastUpdateTime = 0L
        newSession.lastPosition = null
        newSession.totalDistance = 0.0f
        newSession.partialDistance = 0.0f
        newSession.bleStatistics.reset()
        newSession.wifiStatistics.reset()
        val building = this.request.building
        // The start point is converted with the building's dimensions, center and rotation, the
        // same conversion add uses, so it becomes the first sample.
        newSession.addCoordinate(
            CoordinateConverter(building.dimensions, building.center, building.rotation)
                .toCartesianCoordinate(initialPosition)
        )
    }

    @Synchronized
    override fun add(coordinate: Coordinate): Boolean {
        // Throws IllegalStateException when start was never called or cancel has run.
        checkStarted()
        val building = request.building
        return session!!.addCoordinate(
            CoordinateConverter(building.dimensions, building.center, building.rotation)
                .toCartesianCoordinate(coordinate)
        )
    }

    /**
     * Builds the session's events message, keeps only the events from the first to the last GT
     * event, and writes it as one length-delimited message to a .calib file.
     */
    @Synchronized
    @Throws(IOException::class)
    override fun save(): LocalCalibration? {
        checkStarted()
        val session = session!!
        // Throws IllegalStateException with this message unless the session reports isScanStalled.
        check(session.isScanStalled()) { "No valid calibration, check the report before save" }
        // Drops the last sample and resyncs sampleCount; this needs at least one sample, or
        // removeAt throws IndexOutOfBoundsException.
        session.samples.removeAt(session.samples.size - 1)
        session.sampleCount = session.samples.size
        val builder = session.eventsBuilder
        builder.addAllBleLayouts(session.bleBeacons.allScans)
        builder.addAllWifiSsids(session.wifiNetworks.allScans)
        builder.setEndTimestamp(System.currentTimeMillis())
        // Keep only the events between the first and the last GT event
        val events = builder.eventsList
        // Example: events [BLE, GT, WIFI, GT, BLE] give firstGt 1 and lastGt 3, so subList(1, 4)
        // keeps GT, WIFI, GT. With no GT event both stay -1 and subList throws
        // IndexOutOfBoundsException.
        var firstGt = -1
        var lastGt = -1
        for (index in events.indices) {
            if (events[index].eventInfoCase == SensorEventMessage.EventInfoCase.GT) {
                if (firstGt == -1) {
                    firstGt = index
                }
                lastGt = index
            }
        }
        builder.clearEvents()
        builder.addAllEvents(events.subList(firstGt, lastGt + 1))
        val file = File(fileStore.first.directory, session.localCalibration.filename + ".calib")
        var stream: FileOutputStream? = null
        var dataStream: DataOutputStream? = null
        try {
            stream = FileOutputStream(file)
            dataStream = DataOutputStream(stream)
            // writeDelimitedTo puts a length before the message, so a reader must use the matching
            // parseDelimitedFrom.
            builder.build().writeDelimitedTo(dataStream)
            session.localCalibration.createFile(fileStore.first.directory)
        } finally {
            // Close errors are only printed; an IOException from the write itself still reaches
            // the caller after both closes have run.
            try {
                stream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                dataStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return session.localCalibration
    }

    /**
     * Stops recording, removes the last sample and the most recent GT event, then ends the walk
     * through stop and returns its report.
     */
    @Synchronized
    override fun removeLast(): CalibrationReport {
        checkStarted()
        with(session!!) {
            if (samples.isNotEmpty()) {
                recording = false
                samples.removeAt(samples.size - 1)
            }
            sampleCount = samples.size
            // Remove the last GT event
            if (0 < eventsBuilder.eventsCount) {
                if (recording) recording = false
                // Scans backwards, so only the newest GT event is removed; other event types are
                // left in place.
                for (i in eventsBuilder.eventsCount - 1 downTo 0) {
                    if (eventsBuilder.getEvents(i).eventInfoCase == SensorEventMessage.EventInfoCase.GT) {
                        eventsBuilder.removeEvents(i)
                        break
                    }
                }
            }
            // stop is @Synchronized on the same monitor, which this thread already holds, so the
            // call re-enters without blocking.
            return this@CalibrationManagerImpl.stop()
        }
    }
    /**
     * Does not need start; it wraps each file that CalibrationFileFilter accepts in
     * calibrationFiles.directory as a LocalCalibration.
     */
    override fun getSavedCalibrations(): List<LocalCalibration> {
        val filter = CalibrationFileFilter(calibrationFiles)
        val files = calibrationFiles.directory.listFiles(filter)
        return files.map { f -> LocalCalibration(f) }
    }

    @Synchronized
    override fun cancel() {
        checkStarted()
        // stop runs first, while session is still set, because it calls checkStarted; after
        // session is cleared every guarded method throws until start runs again.
        stop()
        val current = session!!
        current.listener = null
        current.callback = null
        session = null
    }

    /**
     * Only marks the session as not recording and tells its listener; scanner listeners stay
     * registered and no stop command is sent, so stop or cancel is still needed.
     */
    override fun cancelOngoingCalibrationForWifiThrottling() {
        session?.apply {
            recording = false
            listener?.onError(CalibrationManager.Code.WIFI_THROTTLED)
        }
    }

    override fun cancelOngoingCalibrationForWiFiScanning() {
        session?.apply {
            recording = false
            listener?.onError(CalibrationManager.Code.WIFI_SCANNING_DEACTIVATED)
        }
    }

    @Synchronized
    override fun isCalibrating(): Boolean {
        // False when no session exists.
        return session?.recording ?: false
    }

    /**
     * Undoes the scanning set up in start and returns the session's report; the session stays, so
     * its data can still be saved.
     */
    @Synchronized
    override fun stop(): CalibrationReport {
        checkStarted()
        val current = session!!
        synchronized(sensorData) {
            sensorData.listeners.remove(current)
        }
        AppComponents.unifiedScanner.removeListener(scanForwarder)
        val context = storage.context
        // Clears the beacon identifiers on WifiFlags itself, not on scanSettings, where start
        // stored the filtered identifiers.
        WifiFlags.beaconIdentifiers = ArrayList()
        val intent = Intent(context, CalibrationService::class.java)
        intent.putExtra("command", 2)
        context.startService(intent)
        val stopped = session!!
        stopped.recording = false
        return stopped.report()
    }

    override fun getCurrentCalibration(): LocalCalibration {
        checkStarted()
        return session!!.localCalibration
    }

    @Synchronized
    override fun undoPoint(): CalibrationReport? {
        session?.takeUnless {
            // Ignore if is calibrating
            it.recording
        }?.apply {
            // Decrement the sampling count avoiding the lowest point
            if (sampleCount>2) sampleCount--
        }?.also {
            return it.report()
        }
        return null
    }

    @Synchronized
    override fun redoPoint(): CalibrationReport? {
        session?.takeUnless {
            // Ignore if is calibrating
            it.recording
        }?.apply {
            // Increment the sampling count to the maximum
            if (sampleCount < samples.size) sampleCount++
        }?.also {
            return it.report()
        }
        return null
    }

    /**
     * Fetches the building's calibration list as a RemoteCalibration list, cached under the
     * building's calibrations.json path; SERVER_FIRST asks the server first, and the result
     * reaches handler through CallbackAdapter.
     */
    override fun fetchCalibrations(
        building: Building,
        handler: Handler<List<RemoteCalibration>>
    ) {
        val api = AppComponents.remoteDataFetcher
        val buildingId = building.identifier
        val fileName = ErrorFactory.buildBuildingPath(buildingId, "calibrations.json")
        val configProvider = api.cacheStore as CacheManager
        // The cache manager is checked for initialisation before its buildingsCache is read below.
        configProvider.checkInitialized()
        val apiRequest = RequestConfig(api.endpoint,
            ApiEndpoints.CALIBRATIONS,
            fileName,
            configProvider.buildingsCache,
            null,
            TextStreamReader(),
            ListParser(
                RemoteCalibrationParser()
            ),
            "fetchCalibrations")
        // Gets the latest file from the api
        api.fetchExecutor.enqueue(
            DefaultFetchOptions(DefaultFetchOptions.NetworkOptionsBuilder())
                .applyOptions(
                    NetworkOptionsImpl.Builder()
                        .setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST)
                        .build()),
                CallbackAdapter(api, handler),
            apiRequest,
            arrayOf(buildingId),
            api.context
        )
    }

    /**
     * If floor or handler is null it returns at once and handler is never called; the scan fetches
     * below differ only in endpoint and scan type.
     */
    override fun fetchWifiScans(floor: Floor?, handler: Handler<List<CalibrationScans>>?) {
        if (floor != null && handler != null) {
            val api = AppComponents.remoteDataFetcher
            api.fetchScans(ApiEndpoints.SCANS, floor, ScansType.WIFI, handler)
        }
    }

    override fun fetchGtScans(floor: Floor?, handler: Handler<List<CalibrationScans>>?) {
        if (floor != null && handler != null) {
            val api = AppComponents.remoteDataFetcher
            api.fetchScans(ApiEndpoints.SCANS, floor, ScansType.GT, handler)
        }
    }

    override fun fetchBleScans(floor: Floor?, handler: Handler<List<CalibrationScans>>?) {
        if (floor != null && handler != null) {
            val api = AppComponents.remoteDataFetcher
            api.fetchScans(ApiEndpoints.SCANS, floor, ScansType.BLE, handler)
        }
    }

    override fun fetchActiveWifiScans(floor: Floor?, handler: Handler<List<CalibrationScans>>?) {
        if (floor != null && handler != null) {
            val api = AppComponents.remoteDataFetcher
            api.fetchScans(ApiEndpoints.ACTIVE_SCANS, floor, ScansType.WIFI, handler)
        }
    }

    override fun fetchActiveGtScans(floor: Floor?, handler: Handler<List<CalibrationScans>>?) {
        if (floor != null && handler != null) {
            val api = AppComponents.remoteDataFetcher
            api.fetchScans(ApiEndpoints.ACTIVE_SCANS, floor, ScansType.GT, handler)
        }
    }

    override fun fetchActiveBleScans(floor: Floor?, handler: Handler<List<CalibrationScans>>?) {
        if (floor != null && handler != null) {
            val api = AppComponents.remoteDataFetcher
            api.fetchScans(ApiEndpoints.ACTIVE_SCANS, floor, ScansType.BLE, handler)
        }
    }

    /**
     * Result: the ids of used calibrations, plus the enabled ones, minus the disabled ones, in no
     * set order. Example: A and C used, B not, enabled [B], disabled [C] gives {A, B}. A null
     * entry in either list throws through !!.
     */
    private fun mergeCalibrationIds(
        calibrations: List<RemoteCalibration>,
        enabledCalibrations: List<RemoteCalibration?>,
        disabledCalibrations: List<RemoteCalibration?>
    ): List<String> {
        val set = HashSet<String>()
        // Get already used calibrations
        for (calibration in calibrations) {
            if (calibration.isUsed) set.add(calibration.identifier)
        }
        // Add new enabled calibrations
        for (calibration in enabledCalibrations) {
            set.add(calibration!!.identifier)
        }
        // Remove new disabled calibrations
        for (calibration in disabledCalibrations) {
            set.remove(calibration!!.identifier)
        }
        return ArrayList(set)
    }

    /**
     * Starts at the epoch, so an empty list yields Date(0); both callers return before calling it
     * with an empty list.
     */
    private fun latestUpdateDate(calibrations: List<RemoteCalibration>): Date {
        var maxDate = Date(0)
        for (c in calibrations) {
            val updatedAt = c.getUpdatedAt()
            if (updatedAt.after(maxDate)) {
                maxDate = updatedAt
            }
        }
        return maxDate
    }

    /**
     * Reads the current list from the server, removes the given calibrations from the used set,
     * and sends that set with the newest update time; an empty server list gives success with
     * null.
     */
    override fun disableCalibrations(
        building: Building,
        calibrations: List<RemoteCalibration>,
        handler: Handler<Any>
    ) {
        fetchCalibrations(building, object : HandlerCallback<List<RemoteCalibration>>(handler) {
            override fun onSuccess(data: List<RemoteCalibration>) {
                if (data.isEmpty()) {
                    handler.onSuccess(null)
                    return
                }
                val latestUpdate = latestUpdateDate(data)
                val calibrationToEnable = emptyList<RemoteCalibration>()
                val newActive = mergeCalibrationIds(
                    data,
                    calibrationToEnable,
                    calibrations
                )
                val api = AppComponents.remoteDataFetcher
                api.updateMarkedAps(building.identifier,
                    latestUpdate.time,
                    newActive,
                    handler
                )
            }
        })
    }

    /**
     * Same as disableCalibrations, except the given calibrations are added to the used set.
     */
    override fun enableCalibrations(
        building: Building,
        calibrations: List<RemoteCalibration>,
        handler: Handler<Any>
    ) {
        fetchCalibrations(building, object : HandlerCallback<List<RemoteCalibration>>(handler) {
            override fun onSuccess(data: List<RemoteCalibration>) {
                if (data.isEmpty()) {
                    handler.onSuccess(null)
                    return
                }
                val latestUpdate = latestUpdateDate(data)
                val calibrationToDisable = emptyList<RemoteCalibration>()
                val newActive = mergeCalibrationIds(
                    data,
                    calibrations,
                    calibrationToDisable
                )
                val api = AppComponents.remoteDataFetcher
                api.updateMarkedAps(building.identifier,
                    latestUpdate.time,
                    newActive,
                    handler
                )
            }
        })
    }

    /**
     * Keeps only .calib files and makes one uploader call per floor. Floors [3, 1, 3, 2] give the
     * order [3, 1, 2], and the third argument is true, true, false, being false only for the last
     * floor. An empty result makes no call, so handler is never called.
     */
    override fun upload(calibrations: List<LocalCalibration>, handler: Handler<List<LocalCalibration>>) {
        val calibFiles = ArrayList<LocalCalibration>()
        for (calibration in calibrations) {
            if (calibration.filename.endsWith(".calib")) {
                calibFiles.add(calibration)
            }
        }
        if (calibFiles.isNotEmpty()) {
            // Floor ids in order of first appearance, each once
            val floorIds = ArrayList<Int>()
            for (calibration in calibFiles) {
                val floorId = calibration.floorId
                if (!floorIds.contains(floorId)) {
                    floorIds.add(floorId)
                }
            }
            var uploadedFloors = 0
            for (floorId in floorIds) {
                uploadedFloors++
                val floorCalibrations = ArrayList<LocalCalibration>()
                val files = ArrayList<File>()
                for (calibration in calibFiles) {
                    if (calibration.floorId == floorId) {
                        floorCalibrations.add(calibration)
                        files.add(calibration.file)
                    }
                }
                uploader.uploadFloorCalibrations(
                    Integer.valueOf(calibFiles[0].buildingIdentifier),
                    floorId,
                    uploadedFloors != floorIds.size,
                    files,
                    floorCalibrations,
                    handler
                )
            }
        }
    }

    override fun delete(
        building: Building,
        calibrationstoDelete: List<RemoteCalibration>,
        handler: Handler<Any>
    ) {
        // Returns without calling handler.
        if (calibrationstoDelete.isEmpty()) {
            // Nothing to delete
            return
        }
        val api = AppComponents.remoteDataFetcher
        val buildingId = building.identifier
        try {
            val sender = RequestProcessor<Any>(api.endpoint, ApiEndpoints.DELETE_CALIBRATIONS, null)
            val body = JSONObject()
            body.put("building_id", buildingId)
            val ids = JSONArray()
            for (calibration in calibrationstoDelete) {
                ids.put(calibration.identifier)
            }
            body.put("calibration_ids", ids)
            // POSTs a JSON body with building_id and the calibration_ids array; a JSONException
            // while building it goes to handler.onFailure instead of being thrown.
            sender.client.sendJson("POST", sender.config.buildUrl(buildingId), body.toString(), JsonResponseHandler(sender, CallbackAdapter(api, handler), null))
        } catch (e: JSONException) {
            handler.onFailure(ErrorMapper.fromException(e))
        }
    }
    /**
     * Skips entries with no file or with a file that no longer exists; the result of delete is
     * ignored.
     */
    override fun delete(calibrations: List<LocalCalibration>) {
        calibrations.forEach { local ->
            local.file?.takeIf { it.exists() }?.delete()
        }
    }

    /**
     * Throws IllegalStateException whenever session is null, both before the first start and after
     * cancel.
     */
    fun checkStarted() {
        if (session == null) throw IllegalStateException(
            "You must invoke start before invoke any operation. If " +
                    "cancel is invoked then the calibration is no longer valid, so most of the operations " +
                    "over the calibration will dispatch an IllegalArgumentException, check JavaDoc"
        )
    }

}
