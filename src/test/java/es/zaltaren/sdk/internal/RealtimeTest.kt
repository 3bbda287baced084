/*
 * Tests realtime location sharing and asset-tracking scan uploads against the local API server.
 * setUp starts the SDK and the server, sets an API key and takes the first building. realtimeOf
 * subscribes to realtime updates, waits for data listing a device or for an error, then
 * unsubscribes. The first test starts the location uploader, dispatches this device's location,
 * reads it back and waits for the uploader's pending events to drain. The second drives
 * LocationAwareScanner directly: a beacon scanned while the server is down stays in the database,
 * and after a restart both scans are uploaded as gzip JSON lines.
 */
package es.zaltaren.sdk.internal

import apistub.ApiServer
import es.zaltaren.sdk.SdkMain
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.AssetTrackingOptions
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.location.Angle
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.model.realtime.RealTimeData
import es.zaltaren.sdk.realtime.RealTimeListener
import es.zaltaren.sdk.realtime.RealTimeRequest
import es.zaltaren.sdk.utils.Handler
import java.net.URL
import java.nio.file.Files
import java.util.zip.GZIPInputStream
import kotlin.concurrent.thread
import org.altbeacon.beacon.Beacon
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Realtime positions of the devices of a building, the device's own position uploads, and asset-tracking scans. */
@RunWith(RobolectricTestRunner::class)
class RealtimeTest {
    lateinit var server: ApiServer
    lateinit var building: Building

    @Before
    fun setUp() {
        server = SdkMain.startSdk()
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1")
        // The unchecked casts fit fetchBuildings' handler type to SdkMain.await's untyped handler
        // and answer.
        @Suppress("UNCHECKED_CAST")
        building = (SdkMain.await { h -> ZaltarenSdk.communicationManager().fetchBuildings(h as Handler<Collection<Building>>) }
                as Collection<Building>).first()
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the main looper until the condition holds (at most 5 s). */
    fun until(condition: () -> Boolean) {
        // 250 rounds of 20 ms is at most 5 s. On timeout it returns without failing, so callers
        // assert afterwards.
        for (i in 0 until 250) if (condition()) return else SdkMain.idle(20)
    }

    /** Answers a query of the database away from the main thread, as Room wants. */
    fun <T> query(q: () -> T): T {
        var out: T? = null
        // join waits for the thread, so out is set before it is read; out!! throws if the query
        // answered null.
        thread { out = q() }.join()
        return out!!
    }

    /** The first realtime data that the realtime manager receives for the building with a position of that device. */
    fun realtimeOf(device: String): Any? {
        var got: Any? = null
        ZaltarenSdk.realtimeManager().requestRealTimeUpdates(RealTimeRequest(building, 1000), object : RealTimeListener {
            // Only data that includes the device ends the wait. An error also ends it and is
            // returned, so that the caller's assertion message shows it.
            override fun onUserLocations(data: RealTimeData) { if (data.locations.any { it.deviceId == device }) got = data }
            override fun onError(error: Error) { got = error }
        })
        until { got != null }
        ZaltarenSdk.realtimeManager().removeRealTimeUpdates()
        return got
    }

    /** A position of this device on the building's floor "1" at cartesian (6, 5). */
    fun location(): Location = Location.Builder(System.currentTimeMillis(), "ZALTAREN", SdkMain.point(building, "1", 6.0, 5.0), 3f)
        .cartesianBearing(Angle.fromDegrees(90.0), Angle.fromDegrees(0.0)).deviceId(ZaltarenSdk.getDeviceID().toString()).build()

    @Test
    fun uploadsItsOwnPositionsOnTheRealtimeIntervalForOtherDevices() {
        val uploader = AppComponents.locationUploader
        // Uploads at the REALTIME interval, counted from now.
        uploader.startScanning(LocationRequest.RealtimeUpdateInterval.REALTIME, System.currentTimeMillis(), RuntimeEnvironment.getApplication())
        try {
            LocationDispatcher().dispatchLocation(location(), building.identifier, 1f)
            val got = realtimeOf(ZaltarenSdk.getDeviceID().toString())
            // The safe cast yields null for an error answer, so the first assertion fails with
            // got's text as its message; single() fails if the data lists more than one position.
            val position = (got as? RealTimeData)?.locations?.single()
            assertEquals(got.toString(), "1", position?.floorIdentifier)
            assertEquals(6.0, position!!.cartesianCoordinate.x, 1e-6)
            // An empty pending-events table means the queued positions were uploaded.
            until { query { uploader.updater.eventDao.getAfter(0, 100) }.isEmpty() }
            assertEquals(emptyList<RealtimePosition>(), query { uploader.updater.eventDao.getAfter(0, 100) })
        } finally {
            uploader.stopScanning()
        }
    }

    /** The scan lines that the server holds, as uploaded (gzip-compressed). */
    fun uploadedLines(): List<String> {
        val dir = server.store.resolve("api/v1/logs")
        if (!Files.isDirectory(dir)) return emptyList()
        return Files.list(dir).use { files -> files.toList() }.flatMap { String(GZIPInputStream(Files.newInputStream(it)).readAllBytes()).lines() }
    }

    @Test
    fun uploadsAssetTrackingScansAndKeepsFailedChunksForTheNextUpload() {
        // The only LocationAwareScanner among the location manager's internal listeners; single()
        // throws if there are none or several.
        val scanner = (ZaltarenSdk.locationManager() as LocationManagerImpl).internalListeners.callbacks.filterIsInstance<LocationAwareScanner>().single()
        scanner.onMergedLocationRequest(LocationRequest.Builder()
            .assetTrackingOptions(AssetTrackingOptions.Builder().setEnabled(true).build()).build())
        scanner.onLocationChanged(location())
        val store = AppComponents.database.catScanDao()
        val account = ZaltarenSdk.configuration().currentEmailAccount()
        // Each scan is one beacon with a fixed first identifier, second identifier "1", the given
        // minor and RSSI -70.
        fun scan(minor: String) = scanner.onRangingEvent(BeaconBatch(System.currentTimeMillis(), listOf(Beacon.Builder()
            .setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3(minor).setRssi(-70).build())))
        // The dashboard URL's port, so the server can be restarted where the SDK expects it.
        val url = URL(ZaltarenSdk.configuration().dashboardURL)
        // With the server down, the first scan's upload fails and its record stays in the
        // database.
        server.stop()
        scan("7")
        until { query { store.loadRecords(10, account) }.isNotEmpty() }
        assertEquals("7", query { store.loadRecords(10, account) }.single().minor)
        // The second scan after the restart triggers an upload that carries both records.
        server.start(url.port)
        scan("8")
        // Waits until the database is empty and the server holds both lines.
        until { query { store.loadRecords(10, account) }.isEmpty() && uploadedLines().size == 2 }
        val lines = uploadedLines().map { JSONObject(it) }
        // Minors are compared as a set, since the two lines may come in any order.
        assertEquals(setOf("7", "8"), lines.map { it.getString("minor") }.toSet())
        assertEquals("7", lines[0].getString("building_id"))
        assertTrue(query { store.loadRecords(10, account) }.isEmpty())
        // An empty request leaves the scanner without asset tracking.
        scanner.onMergedLocationRequest(LocationRequest.Builder().build())
    }
}
