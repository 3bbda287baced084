package es.zaltaren.sdk.internal

import android.os.Handler
import android.os.Looper
import es.zaltaren.sdk.v1.messages.Responses
import es.zaltaren.sdk.v1.provider.common.ServerBase
import org.json.JSONArray
import java.io.File

/**
 * Stand-in for the in-phone server of the native positioning engine (a native library in the original).
 * Each interval it answers the dispatcher: the centroid of the model's Wi-Fi access points and BLE beacons heard in
 * the last [MAX_AGE_MS], weighted by signal strength (amplitude), on the floor that weighs most; "calculating" before
 * the first scan, "out of building" when none of the heard ones is in the model. The installed model of a building is
 * the folder `buildings/<id>` of the SDK's cache; its file `aps.json` is in the format that [ApsJsonParser] reads, with
 * each one's place: `[{"building_id": "<id>", "sensors": {"wifi": {"aps": {"<MAC as a number>": {"x": <m>, "y": <m>,
 * "floor": <floor id>}}}, "ble": {"aps": {"<major * 65536 + minor>": {...}}}}}]`.
 */
internal class PhoneServer(
    config: ConfigParcel?,
    val locationState: LocationMessageFactory,
    val diskRepository: DiskRepository,
    val dispatcher: ServerDispatcher
) : ServerBase(), BleScanner.ScanListener {

    private class Ap(val x: Double, val y: Double, val floor: Int)
    private class Heard(val rssi: Int, val time: Long)

    private val aps = HashMap<String, Ap>()
    private val heard = HashMap<String, Heard>()
    private var scanned = false
    private var started = false
    private var intervalMs = 1000L
    private var lastX = Double.NaN
    private var lastY = 0.0
    private var yaw = 0f
    private val handler = Handler(Looper.getMainLooper())
    private val tick: Runnable = object : Runnable {
        override fun run() {
            dispatcher.handleResponse(respond())
            handler.postDelayed(this, intervalMs)
        }
    }

    override fun start(intervalMs: Int) {
        synchronized(this) {
            this.intervalMs = intervalMs.toLong()
            scanned = false
            lastX = Double.NaN
            loadModel(dispatcher.locationRequest!!.buildingIdentifier)
        }
        AppComponents.scanController.scanner.addListenerWithWifiCheck(this, BleScanner.WifiVirtualMacFilter.NoWifiVirtualMacCheck)
        AppComponents.scanController.scanner.addListenerWithFilter(this, BleScanner.ScanFilter.NoFilter)
        started = true
        handler.postDelayed(tick, this.intervalMs)
    }

    override fun stop() {
        handler.removeCallbacks(tick)
        AppComponents.scanController.scanner.removeListener(this)
    }

    @Synchronized
    override fun release() {
        aps.clear()
        heard.clear()
        started = false
    }

    override fun isStarted(): Boolean = started

    override fun serverInfo(): String = "PHONE (stand-in engine, ${aps.size} model access points and beacons)"

    @Synchronized
    override fun onMonitoringEvent(wifiData: WifiData) {
        val now = System.currentTimeMillis()
        for (scan in wifiData.wifiScanResults) heard["wifi" + scan.BSSID.replace(":", "").toLong(16)] = Heard(scan.level, now)
        scanned = true
    }

    @Synchronized
    override fun onRangingEvent(bleData: BeaconBatch) {
        val now = System.currentTimeMillis()
        for (beacon in bleData.beacons) heard["ble" + (beacon.id2.toInt() * 65536L + beacon.id3.toInt())] = Heard(beacon.rssi, now)
        scanned = true
    }

    private fun loadModel(buildingId: String) {
        aps.clear()
        val cacheManager = diskRepository.getCacheManager() as CacheManager
        cacheManager.checkInitialized()
        val file = File(FileUtils.getOrCreateDirectory(cacheManager.root, "buildings"), "$buildingId/aps.json")
        if (!file.isFile) return
        val buildings = JSONArray(file.readText())
        for (i in 0 until buildings.length()) {
            val building = buildings.getJSONObject(i)
            if (building.optString("building_id") != buildingId) continue
            for (type in listOf("wifi", "ble")) {
                val list = building.optJSONObject("sensors")?.optJSONObject(type)?.optJSONObject("aps") ?: continue
                for (id in list.keys()) {
                    val ap = list.getJSONObject(id)
                    aps[type + id] = Ap(ap.getDouble("x"), ap.getDouble("y"), ap.getInt("floor"))
                }
            }
        }
    }

    @Synchronized
    fun respond(): Responses.Response {
        val now = System.currentTimeMillis()
        val response = Responses.Response.newBuilder().setTimestamp(now).setProvider(PositioningProvider.INPHONE)
        heard.values.removeIf { now - it.time > MAX_AGE_MS }
        val known = heard.mapNotNull { (id, signal) -> aps[id]?.let { it to Math.pow(10.0, signal.rssi / 20.0) } }
        val truth = groundTruthEvent
        val cached = cachedLocation
        val positioning = when {
            truth != null -> {
                groundTruthEvent = null
                positioning(truth.x.toDouble(), truth.y.toDouble(), truth.floorId.toString().toInt(), 0.0, true)
            }
            known.isNotEmpty() -> {
                val floor = known.groupBy { it.first.floor }.maxBy { group -> group.value.sumOf { it.second } }.key
                val onFloor = known.filter { it.first.floor == floor }
                val totalWeight = onFloor.sumOf { it.second }
                val x = onFloor.sumOf { it.first.x * it.second } / totalWeight
                val y = onFloor.sumOf { it.first.y * it.second } / totalWeight
                val spread = onFloor.sumOf { it.second * (Math.pow(it.first.x - x, 2.0) + Math.pow(it.first.y - y, 2.0)) } / totalWeight
                positioning(x, y, floor, Math.sqrt(spread), onFloor.size >= 3)
            }
            !scanned && useCachedLocation && cached != null -> positioning(
                cached.cartesianCoordinate.x, cached.cartesianCoordinate.y, cached.floorIdentifier.toInt(),
                cached.accuracy.toDouble(), false
            )
            !scanned -> return response.setCalculating(true).build()
            else -> return response.setOutOfBuilding(true).build()
        }
        return response.setPositioning(positioning).build()
    }

    /** A pose whose yaw is the heading of the last move longer than a metre. */
    private fun positioning(x: Double, y: Double, floor: Int, radius: Double, converged: Boolean): Responses.Positioning {
        val moved = !lastX.isNaN() && Math.hypot(x - lastX, y - lastY) > 1.0
        if (moved) yaw = Math.atan2(y - lastY, x - lastX).toFloat()
        if (lastX.isNaN() || moved) {
            lastX = x
            lastY = y
        }
        return Responses.Positioning.newBuilder()
            .setPose(Pose.newBuilder().setX(x.toFloat()).setY(y.toFloat()).setYaw(yaw))
            .setLevel(floor)
            .setRadius(Math.max(radius, 1.0).toFloat())
            .setConverged(converged)
            .setYawConverged(moved)
            .build()
    }

    companion object {
        const val MAX_AGE_MS = 10000L
    }
}
