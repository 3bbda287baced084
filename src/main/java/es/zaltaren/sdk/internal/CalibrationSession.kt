/*
 * Records one calibration walk. Ground-truth points arrive through addCoordinate, and Wi-Fi and
 * BLE scans arrive through the SensorDataHolder callbacks. Both append timestamped
 * SensorEventMessage records to eventsBuilder, update the running distance and scan statistics,
 * and notify the listener. Every recording path is synchronized on the session and does nothing
 * while recording is false. The other sensor callbacks are ignored.
 */
package es.zaltaren.sdk.internal

import android.location.Location
import android.net.wifi.ScanResult
import es.zaltaren.sdk.calibration.CalibrationListener
import es.zaltaren.sdk.calibration.CalibrationRequest
import es.zaltaren.sdk.model.calibration.CalibrationReport
import es.zaltaren.sdk.model.calibration.LocalCalibration
import es.zaltaren.sdk.model.location.CartesianCoordinate
import java.util.Date
import org.altbeacon.beacon.Beacon

/**
 * One calibration recording: the ground-truth points walked and the Wi-Fi and BLE scans heard meanwhile, kept as
 * [SensorEventMessage] records of a [BuildingMap] that [CalibrationManagerImpl.save] writes to a `.calib` file.
 * It hears the scans as a listener of [SensorDataHolder].
 */
internal class CalibrationSession(
    sessionId: Long,
    val samples: MutableList<CartesianCoordinate>,
    name: String,
    val request: CalibrationRequest,
    val beaconBuffer: EventBuffer<Beacon>,
    val wifiBuffer: EventBuffer<ScanResult>,
    val manager: CalibrationManagerImpl
) : SensorDataHolder.SensorDataListener {
    /**
     * Volatile so that a change made on another thread is seen by the scan and coordinate
     * handlers. Each of them returns at once while this is false.
     */
    @Volatile var recording = false
    var listener: CalibrationListener? = null
    var callback: Any? = null
    var lastUpdateTime = 0L
    var lastPosition: CartesianCoordinate? = null
    var totalDistance = 0.0f
    var partialDistance = 0.0f
    var sampleCount = 0
    val bleStatistics = Statistics()
    val wifiStatistics = Statistics()
    val bleBeacons = Heard<DeviceLayout>()
    val wifiNetworks = Heard<WifiSsid>()
    /**
     * The floor identifier must parse as an Int, or constructing the session throws
     * NumberFormatException.
     */
    val localCalibration = LocalCalibration(name, request.building.identifier, request.floor.identifier.toInt(), Date(), sessionId)
    /**
     * The initial timestamp is taken when the session is built, not when recording starts.
     */
    val eventsBuilder: BuildingMap.Builder = BuildingMap.newBuilder()
        .setFloor(request.floor.identifier).setInitialTimestamp(System.currentTimeMillis())

    /** Counts the scans and their readings. */
    class Statistics {
        var scans = 0
        var readings = 0
        fun reset() { scans = 0; readings = 0 }
    }

    /** The devices heard, once each by MAC. */
    class Heard<T> {
        /**
         * Keyed by the MAC as a number, in first-heard order. getOrPut keeps the first record of a
         * MAC, so later sightings don't replace it.
         */
        val byMac = LinkedHashMap<Long, T>()
        /**
         * A fresh copy on each read, so callers can't change the map through it.
         */
        val allScans: List<T> get() = ArrayList(byMac.values)
    }

    /** Adds a ground-truth point (building cartesian coordinates); false when not recording. */
    @Synchronized
    fun addCoordinate(point: CartesianCoordinate): Boolean {
        if (!recording) return false
        val now = System.currentTimeMillis()
        // Nothing to measure on the first point, so distance and speed start with the second.
        lastPosition?.let { previous ->
            partialDistance = previous.distanceTo(point).toFloat()
            totalDistance += partialDistance
            listener?.onDistanceCalibratedUpdate(totalDistance)
            // Speed is distance per second: 2.0 units over 500 ms gives 2.0 * 1000 / 500 = 4.0.
            // The guard skips the update when two points land in the same millisecond, avoiding a
            // division by zero.
            if (now > lastUpdateTime) listener?.onSpeedUpdate(partialDistance * 1000f / (now - lastUpdateTime))
        }
        lastPosition = point
        lastUpdateTime = now
        // Drops entries added to the shared samples list beyond the points this session counted.
        // With sampleCount 3 and 5 samples, two are removed before the new point makes it 4.
        while (samples.size > sampleCount) samples.removeAt(samples.size - 1)
        samples.add(point)
        sampleCount = samples.size
        eventsBuilder.addEvents(SensorEventMessage.newBuilder().setTimestamp(now)
            .setGt(CalibrationPoint.newBuilder().setX(point.x.toFloat()).setY(point.y.toFloat())).build())
        return true
    }

    /** Whether the recording holds a valid calibration to save. */
    fun isScanStalled(): Boolean = report().isValidCalibration

    /**
     * Readings count every reading of every scan, while the network and beacon figures count
     * distinct MACs.
     */
    fun report() = CalibrationReport(totalDistance, sampleCount, wifiStatistics.readings, bleStatistics.readings,
        wifiNetworks.byMac.size, bleBeacons.byMac.size)

    @Synchronized
    override fun onWifi(wifiData: WifiData) {
        if (!recording) return
        val readings = SensorReadings.newBuilder()
        for (result in wifiData.wifiScanResults) {
            // Each reading is stored in the event, each new MAC gets one SSID record, and every
            // raw result also goes to wifiBuffer.
            val mac = macToLong(result.BSSID)
            readings.addReadings(Reading.newBuilder().setMac(mac).setRssi(result.level))
            // A missing SSID is stored as an empty string.
            wifiNetworks.byMac.getOrPut(mac) { WifiSsid.newBuilder().setMac(mac).setSsid(result.SSID ?: "").build() }
            wifiBuffer.items.add(result)
        }
        // Scan events carry the scan's own timestamp, while ground-truth events carry the clock
        // time at addCoordinate.
        eventsBuilder.addEvents(SensorEventMessage.newBuilder().setTimestamp(wifiData.timestamp).setWifi(readings).build())
        wifiStatistics.scans++
        wifiStatistics.readings += wifiData.wifiScanResults.size
        listener?.onWifiScanned(wifiData.wifiScanResults.size)
    }

    @Synchronized
    override fun onBeaconBatch(beaconBatch: BeaconBatch) {
        if (!recording) return
        val ble = BleData.newBuilder()
        for (beacon in beaconBatch.beacons) {
            val mac = macToLong(beacon.bluetoothAddress)
            ble.addReadings(Reading.newBuilder().setMac(mac).setRssi(beacon.rssi))
            // The beacon's layout is its identifiers joined with "-".
            bleBeacons.byMac.getOrPut(mac) { DeviceLayout.newBuilder().setMac(mac).setLayout(beacon.identifiers.joinToString("-")).build() }
            beaconBuffer.items.add(beacon)
        }
        eventsBuilder.addEvents(SensorEventMessage.newBuilder().setTimestamp(beaconBatch.timestamp).setBle(ble.build()).build())
        bleStatistics.scans++
        bleStatistics.readings += beaconBatch.beacons.size
        listener?.onBleScanned(beaconBatch.beacons.size)
    }

    override fun onLocation(location: Location) {}
    override fun onAccelerometer(accelerometerData: AccelerometerData) {}
    override fun onAcceleration(accelerationData: AccelerationData) {}
    override fun onBeacon(beaconData: BeaconSample) {}
    override fun onAltimeter(altimeterSample: AltimeterSample) {}
    override fun onInertial(inertialEvent: InertialEvent) {}
    override fun onAffineTransform(affineTransform: AffineTransform) {}
    override fun onSensorReading(sensorReading: SensorReading) {}

    /**
     * Strips the colons and parses hex, so "00:00:00:00:01:0A" gives 266. A null or unparseable
     * address gives 0, and all such devices share that one key.
     */
    private fun macToLong(mac: String?) = mac?.replace(":", "")?.toLongOrNull(16) ?: 0L
}
