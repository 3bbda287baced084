/*
 * Runs periodic Wi-Fi scans and turns the system's scan-results broadcasts into a filtered,
 * strongest-first list for a single listener. start registers the receiver, holds a scan-only
 * Wi-Fi lock and posts a main-looper loop that calls requestScan every scanIntervalMs; stop undoes
 * all of this. onReceive merges new results into scanResultsByBssid, keeping the strongest reading
 * per BSSID and dropping stale ones, then reports the survivors. When the throttler signals
 * throttling, the interval rises to 31 seconds and any running calibration or active location
 * updates are notified.
 */
package es.zaltaren.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.calibration.CalibrationManager
import es.zaltaren.sdk.internal.debug.sensor.WifiScansBroadcaster
import es.zaltaren.sdk.location.LocationStatus
import kotlin.math.max

internal class WifiScanReceiver(
    private val context: Context,
    private val sensorConfig: WifiFlags,
    private val scansBroadcaster: WifiScansBroadcaster?,
    private var calibrationGate: DefaultWifiStateListener?
) : BroadcastReceiver() {
    /**
     * Zero means no request is pending. requestScan sets it only when it is zero and onReceive
     * resets it, so it marks the oldest unanswered request.
     */
    private var scanStartTime: Long = 0
    /**
     * Time from that request to the latest broadcast; it can widen the expiry window in isExpired.
     */
    private var scanDurationMs: Long = 0
    private var listener: ScanListener? = null
    private val throttleCallback = WifiThrottle.OnThrottledListener { onScanThrottled() }
    private val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val wifiLock: WifiManager.WifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "WifiLock")
    var scanRequested = false
    /**
     * Serves as both the loop period and the minimum expiry age. It is 2000 ms until throttling,
     * then 31000 ms, and nothing here sets it back.
     */
    private var scanIntervalMs = 2000
    private var throttler: WifiThrottle = WifiThrottle(throttleCallback)
    /**
     * Results cached across scans, one per BSSID.
     */
    private var scanResultsByBssid: MutableMap<String, ScanResult> = mutableMapOf()
    private lateinit var handler: Handler

    fun setListener(listener: ScanListener) {
        this.listener = listener
    }

    /**
     * ScanResult.timestamp is in microseconds since boot, so dividing by 1000 matches
     * elapsedRealtime. For example, with a 2000 ms interval and a 500 ms duration, a reading 2500
     * ms old is expired.
     */
    private fun isExpired(now: Long, scanResult: ScanResult): Boolean {
        return now - scanResult.timestamp / 1000 > max(
            scanIntervalMs.toLong(),
            scanDurationMs
        )
    }

    fun requestScan() {
        // The availability checks run only while the loop is started. A scan is attempted either
        // way.
        if (scanRequested) {
            // Check if Wi-Fi scanning is available
            if (WifiFlags.enabled) {
                val airplaneModeOn = isAirplaneModeOn(context)
                val scanAlwaysAvailable = wifiManager.isScanAlwaysAvailable

                // The prompt opens only when background scanning is off, airplane mode is off and
                // no earlier prompt is still awaiting its result.
                if (!scanAlwaysAvailable &&
                    !airplaneModeOn &&
                    !RequestWifiScanAlwaysAvailableActivity.awaitingResult
                ) {
                    RequestWifiScanAlwaysAvailableActivity.start(context)
                    if (calibrationGate != null) {
                        // If a calibration session is active, stop it and notify the listener
                        (ZaltarenSdk.calibrationManager() as CalibrationManagerImpl).run {
                            if (isCalibrating()) {
                                val session = this.session
                                if (session != null) {
                                    session.recording = false
                                    session.listener?.onError(CalibrationManager.Code.WIFI_SCANNING_DEACTIVATED)
                                }
                            }
                        }
                    }
                }

                if (!scanAlwaysAvailable && !wifiManager.isWifiEnabled) {
                    // Enable Wi-Fi if it's not activated
                    wifiManager.setWifiEnabled(true)
                }
            }
        }

        if (scanStartTime == 0L) {
            scanStartTime = System.currentTimeMillis()
        }

        // Whether the scan started is reported to the throttler, which can call onScanThrottled
        // through throttleCallback.
        val started = wifiManager.startScan()
        throttler.onScanAttempted(context, started)
    }

    // This method iterates on discovered Wi-Fi APs
    @Synchronized
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with no pending request are ignored, including those from scans started
        // elsewhere.
        if (scanStartTime == 0L) {
            return
        }
        val now = System.currentTimeMillis()
        scanDurationMs = now - scanStartTime
        if (scanDurationMs < 0) {
            scanDurationMs = 0
        }
        // A failed scan clears the pending request without reporting anything; a missing extra
        // counts as updated.
        val scanResultsUpdated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)
        if (!scanResultsUpdated) {
            scanStartTime = 0
            return
        }
        val elapsedRealtimeMillis = SystemClock.elapsedRealtime()
        val results = wifiManager.scanResults
        val filteredResults: MutableList<ScanResult> = ArrayList()
        val toRemove: MutableList<String> = ArrayList()
        // Expired entries are removed before the merge, so a fresh reading can replace them.
        for ((key, sr) in scanResultsByBssid) {
            if (isExpired(elapsedRealtimeMillis, sr)) {
                toRemove.add(key)
            }
        }
        for (key in toRemove) {
            scanResultsByBssid.remove(key)
        }

        // Per BSSID the strongest reading wins even if it is older. For example, a cached −60 dBm
        // stays over a new −70 dBm until it expires.
        for (result in results) {
            val cur = scanResultsByBssid[result.BSSID]
            if (cur == null || result.level > cur.level) {
                scanResultsByBssid[result.BSSID] = result
            }
        }
        for (sr in scanResultsByBssid.values) {
            val expired = isExpired(elapsedRealtimeMillis, sr)
            // Keeps levels strictly between −100 and −30 dBm, so readings of exactly −30 or −100
            // are dropped. Expiry is checked again because the system's own results can be old.
            if (!expired && sr.level < -30 && sr.level > -100) {
                filteredResults.add(sr)
            }
        }
        sortByLevel(filteredResults)
        // The listener's data is stamped with the current wall-clock time, while the broadcaster
        // gets now, taken before processing.
        listener?.onScanResults(WifiData(System.currentTimeMillis(), filteredResults))
        if (scansBroadcaster != null) {
            scansBroadcaster.send(now, filteredResults)
        }
        scanStartTime = 0
    }

    /**
     * The new interval takes effect at the loop's next postDelayed. Calibration and
     * location-status notices are sent only when calibrationGate is non-null.
     */
    private fun onScanThrottled() {
        scanIntervalMs = 31000
        if (calibrationGate != null) {
            (ZaltarenSdk.calibrationManager() as CalibrationManagerImpl).run {
                if (isCalibrating()) {
                    val session = this.session
                    if (session != null) {
                        session.recording = false
                        session.listener?.onError(CalibrationManager.Code.WIFI_THROTTLED)
                    }
                }
            }
            if ((ZaltarenSdk.locationManager() as LocationManagerImpl).hasActiveUpdates()) {
                (ZaltarenSdk.locationManager() as LocationManagerImpl).onStatusChanged(
                    LocationStatus.WIFI_SCAN_THROTTLED
                )
            }
        }
    }

    fun sortByLevel(filteredResults: MutableList<ScanResult>) {
        // Strongest signal first
        filteredResults.sortWith(
            Comparator { lhs: ScanResult, rhs: ScanResult ->
                rhs.level.compareTo(
                    lhs.level
                )
            })
    }

    /** Scans every [scanIntervalMs] and hands the results to [listener]. */
    fun start(listener: ScanListener) {
        setListener(listener)
        context.registerReceiver(this, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        wifiLock.acquire()
        scanRequested = true
        handler = Handler(Looper.getMainLooper())
        // The runnable re-posts itself, reading scanIntervalMs each time, so a throttle change
        // applies from the next delay.
        handler.post(object : Runnable {
            override fun run() {
                requestScan()
                handler.postDelayed(this, scanIntervalMs.toLong())
            }
        })
    }

    fun stop() {
        // Only acts after start, which also guarantees handler has been initialised.
        if (!scanRequested) return
        scanRequested = false
        // Removing every pending post ends the self-rescheduling loop.
        handler.removeCallbacksAndMessages(null)
        context.unregisterReceiver(this)
        if (wifiLock.isHeld) wifiLock.release()
        listener = null
    }

    private fun isAirplaneModeOn(context: Context) =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    fun interface ScanListener {
        fun onScanResults(event: WifiData)
    }

    companion object {
        private const val TAG = "ld"
    }
}
