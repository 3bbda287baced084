/*
 * Exercises indoor and global positioning against a local API server, driving the SDK with faked
 * Wi-Fi scans, beacon ranging and GPS fixes under Robolectric. setUp starts the server, sets the
 * API key and binds the positioning service, and tearDown removes every update and geofence
 * listener and stops the server. The shared listener puts locations in one list and statuses and
 * error codes in another, and the helpers hear, until and start feed scan results and poll until a
 * condition holds. Several tests reach private fields of internal classes by reflection, to check
 * engine state or plug in their own collaborators. Others test an internal class alone, without
 * the service.
 */
package es.zaltaren.sdk.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.hardware.Sensor;
import android.net.wifi.ScanResult;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.AppComponents;
import es.zaltaren.sdk.internal.BeaconBatch;
import es.zaltaren.sdk.internal.BeaconScanner;
import es.zaltaren.sdk.internal.BleScanner;
import es.zaltaren.sdk.internal.BuildingDetectionRetrier;
import es.zaltaren.sdk.internal.BuildingDetector;
import es.zaltaren.sdk.internal.BuildingFinder;
import es.zaltaren.sdk.internal.ErrorFactory;
import es.zaltaren.sdk.internal.FilteredLocationListener;
import es.zaltaren.sdk.internal.GpsLocationProvider;
import es.zaltaren.sdk.internal.IndoorOutdoorClassifier;
import es.zaltaren.sdk.internal.LocationRequestManager;
import es.zaltaren.sdk.internal.LocationServiceListener;
import es.zaltaren.sdk.internal.LocationTypes;
import es.zaltaren.sdk.internal.SatelliteEntry;
import es.zaltaren.sdk.internal.SatelliteSnapshot;
import es.zaltaren.sdk.internal.PositioningManager;
import es.zaltaren.sdk.internal.RemoteConfigOptions;
import es.zaltaren.sdk.internal.RemoteConfigurationValue;
import es.zaltaren.sdk.internal.RotationVectorListener;
import es.zaltaren.sdk.internal.SensorDataHolder;
import es.zaltaren.sdk.internal.ServiceState;
import es.zaltaren.sdk.internal.WifiData;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;
import es.zaltaren.sdk.model.location.Location;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Positioning in building 7 of the stand-in from Wi-Fi scans of its model's access points (models/7/aps.json). */
@RunWith(RobolectricTestRunner.class)
public class PositioningTest {
    private ApiServer server;
    /**
     * Every location delivered to the shared listener, in order; last() reads the end of this
     * list.
     */
    private final List<Location> locations = new ArrayList<>();
    /**
     * Statuses and boxed error codes share one list, so tests can look for either with contains.
     */
    private final List<Object> events = new ArrayList<>();
    private final LocationListener listener = new LocationListener() {
        @Override public void onLocationChanged(Location location) { locations.add(location); }
        @Override public void onStatusChanged(LocationStatus status) { events.add(status); }
        @Override public void onError(Error error) { events.add(error.getCode()); }
    };

    /**
     * Runs before each test, so each test gets its own server and a freshly bound service with the
     * key set.
     */
    @Before
    public void setUp() throws Exception {
        server = SdkMain.startSdk();
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        SdkMain.bindPositioningService();
    }

    @After
    public void tearDown() {
        // The no-argument forms clear all requests and geofence listeners, whichever test added
        // them.
        ZaltarenSdk.locationManager().removeUpdates();
        ZaltarenSdk.locationManager().removeAllGeofenceListeners();
        server.stop();
    }

    /** What the Wi-Fi scans hear. */
    private List<ScanResult> heard = new ArrayList<>();

    /** The Wi-Fi scans hear access points 1001 (5, 5) and 1002 (25, 5) of floor 1 at the given levels. */
    private void hear(int level1001, int level1002) {
        // Builds scan results from a BSSID=level list; the result replaces the whole list the
        // scans deliver rather than adding to it.
        heard = SdkMain.wifi("00:00:00:00:03:e9=" + level1001 + ",00:00:00:00:03:ea=" + level1002);
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        // Each round delivers the current heard list as one scan and advances 100 ms, for at most
        // 150 rounds, about 15 s.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) SdkMain.scan(heard, 100);
        // On a timeout the message prints the statuses and error codes seen, which usually shows
        // why no location came.
        assertTrue(events.toString(), done.getAsBoolean());
    }

    /**
     * Throws if no location has arrived yet, so callers use it only after a wait that needs at
     * least one.
     */
    private Location last() { return locations.get(locations.size() - 1); }

    private void start(LocationRequest.Builder request) throws InterruptedException {
        // Forces building 7 onto whatever builder the caller passes, then waits for the first
        // location.
        ZaltarenSdk.locationManager().requestLocationUpdates(request.buildingIdentifier("7").build(), listener);
        until(() -> !locations.isEmpty());
    }

    @Test
    public void locationsFromWifiScansUntilRemoveUpdates() throws Exception {
        // Equal levels from both access points put the estimate halfway between them, hence the
        // (15, 5) checked below.
        hear(-50, -50);
        start(new LocationRequest.Builder().interval(1000).useDeadReckoning(false)); // each pose of the engine
        Location location = last();
        assertEquals("7", location.getBuildingIdentifier());
        assertEquals("1", location.getFloorIdentifier());
        assertEquals(15, location.getCartesianCoordinate().getX(), 0.01);
        assertEquals(5, location.getCartesianCoordinate().getY(), 0.01);
        // The expected coordinate is derived from the building's own data through SdkMain.point
        // rather than hard-coded, then compared to 1e-7 degrees.
        Building building = (Building) ((Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h))).iterator().next();
        Coordinate expected = SdkMain.point(building, "1", 15, 5).getCoordinate();
        assertEquals(expected.getLatitude(), location.getCoordinate().getLatitude(), 1e-7);
        assertEquals(expected.getLongitude(), location.getCoordinate().getLongitude(), 1e-7);
        assertTrue(events.containsAll(Arrays.asList(LocationStatus.STARTING, LocationStatus.PREPARING_POSITIONING_MODEL,
                LocationStatus.STARTING_POSITIONING)));

        // The call must be accepted; the loop then waits until the latest location equals x 3 and
        // y 4 exactly.
        assertTrue(ZaltarenSdk.locationManager().sendGroundTruth(3, 4, 1));
        until(() -> last().getCartesianCoordinate().getX() == 3 && last().getCartesianCoordinate().getY() == 4);

        List<Object> applied = new ArrayList<>();
        // The listener records the applied update's route identifier, or the error, so the list
        // shows which answer came.
        ZaltarenSdk.locationManager().updateLocationParameters(new LocationParametersUpdate.Builder().buildingIdentifier("7")
                .routeId(7).build(), new LocationParametersUpdateListener() {
            @Override public void onApplied(LocationParametersUpdate update) { applied.add(update.getRouteId()); }
            @Override public void onError(Error error) { applied.add(error); }
        });
        until(() -> !applied.isEmpty());
        // Exactly one answer, route 7, and no error.
        assertEquals(Arrays.asList(7), applied);

        ZaltarenSdk.locationManager().removeUpdates(listener);
        // STOPPED is already the last status when removeUpdates returns, so it is checked without
        // waiting.
        assertEquals(LocationStatus.STOPPED, events.get(events.size() - 1));
        locations.clear();
        // Idling 2.5 s, longer than the 1000 ms interval, must bring no new location after the
        // stop.
        SdkMain.idle(2500);
        assertTrue(locations.isEmpty());
    }

    @Test
    public void geofenceEnteredThenExited() throws Exception {
        List<String> crossed = new ArrayList<>();
        // Each callback records only the first geofence of its list, which is enough here because
        // G1 is the only one expected.
        ZaltarenSdk.locationManager().setGeofenceListener(new GeofenceListener() {
            @Override public void onEnteredGeofences(List<Geofence> g) { crossed.add("enter " + g.get(0).getIdentifier()); }
            @Override public void onExitedGeofences(List<Geofence> g) { crossed.add("exit " + g.get(0).getIdentifier()); }
        });
        hear(-50, -50); // (15, 5): inside geofence G1 (x 0-20, y 0-10)
        start(new LocationRequest.Builder());
        until(() -> !crossed.isEmpty());
        // Three more seconds of the same scans, so a repeated enter would show up as a second
        // entry.
        SdkMain.scan(heard, 3000); // more locations inside, on the same floor
        assertEquals(Arrays.asList("enter G1"), crossed);
        hear(-99, -40); // about (25, 5): outside
        // Waits for any second crossing; the assertion then requires it to be an exit rather than
        // another enter.
        until(() -> crossed.size() > 1);
        assertEquals(Arrays.asList("enter G1", "exit G1"), crossed);
    }

    /** Global mode: GPS fixes far from any building come out as outdoor locations; near building 7 the GPS proximity
     *  detector picks it and the locations come from its indoor positioning. */
    @Test
    public void globalModeGivesGpsLocationsThenDetectsBuilding() throws Exception {
        hear(-50, -50);
        // No building identifier, so the request starts in global mode.
        ZaltarenSdk.locationManager().requestLocationUpdates(new LocationRequest.Builder().build(), listener);
        until(() -> events.contains(LocationStatus.STARTING_POSITIONING));
        // Walks five private fields from the location manager down to the GPS provider of the
        // outdoor tracker; each name must match the internal classes.
        Object gps = AppComponents.locationManager;
        for (String field : new String[] {"outdoorManager", "controller", "locationService", "positioningManager", "outdoorTracker"})
            gps = ReflectionHelpers.getField(gps, field);
        fix((GpsLocationProvider) gps, 40.47, -3.70); // about 2.6 km away
        // The first location must be outdoor and carry the fix's latitude unchanged.
        until(() -> !locations.isEmpty());
        assertTrue(last().isOutdoor());
        assertEquals(40.47, last().getCoordinate().getLatitude(), 1e-9);
        // A fix at the same coordinate the converters below are built with lets the proximity
        // detector pick building 7.
        fix((GpsLocationProvider) gps, 40.4535, -3.7206);
        // Outdoor locations may still arrive first; the wait ends on the first indoor one.
        until(() -> last().isIndoor());
        assertEquals("7", last().getBuildingIdentifier());
        assertEquals("1", last().getFloorIdentifier());
    }

    /** Global mode with the Wi-Fi building detector: the model's access points, loaded at the start (no prefetch),
     *  pick building 7 from the scans. */
    @Test
    public void globalModeWithWifiDetectorFindsBuildingFromScans() throws Exception {
        hear(-50, -50);
        // Only the building detector is changed from the default outdoor options.
        ZaltarenSdk.locationManager().requestLocationUpdates(new LocationRequest.Builder().outdoorLocationOptions(
                new OutdoorLocationOptions.Builder().buildingDetector(OutdoorLocationOptions.BuildingDetector.WIFI).build()).build(), listener);
        // Outdoor locations may come first; the wait ends on an indoor one.
        until(() -> !locations.isEmpty() && last().isIndoor());
        assertEquals("7", last().getBuildingIdentifier());
    }

    /** BLE alone: beacon 2-1 of the model (floor 2, at (20, 15)), as altbeacon ranges it, gives locations on its floor. */
    @Test
    public void locationsFromBleScans() throws Exception {
        // Grants the Bluetooth permissions and enables the default adapter before the request is
        // made.
        shadowOf((Application) AppComponents.context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        // Wi-Fi off and BLE on, so any location can only come from the beacon ranging fed below.
        ZaltarenSdk.locationManager().requestLocationUpdates(new LocationRequest.Builder().buildingIdentifier("7")
                .useWifi(false).useBle(true).interval(1000).useDeadReckoning(false).build(), listener);
        List<Beacon> ranged = Arrays.asList(new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e")
                .setId2("2").setId3("1").setRssi(-60).build());
        // Each round hands the same ranged beacon to every ranging notifier registered with
        // altbeacon's manager, then idles 100 ms, for up to 150 rounds.
        for (int i = 0; i < 150 && locations.isEmpty(); i++) {
            for (RangeNotifier n : BeaconManager.getInstanceForApplication(AppComponents.context).getRangingNotifiers())
                n.didRangeBeaconsInRegion(ranged, BeaconScanner.REGION);
            SdkMain.idle(100);
        }
        assertEquals("2", last().getFloorIdentifier());
        assertEquals(20, last().getCartesianCoordinate().getX(), 0.01);
        assertEquals(15, last().getCartesianCoordinate().getY(), 0.01);
    }

    /** A GPS fix as the fused provider and the platform GPS give it. */
    private static void fix(GpsLocationProvider gps, double lat, double lng) {
        // The same Location goes to the provider's callback and to the shadowed system
        // LocationManager, so either way the SDK listens it receives the fix.
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        gps.onLocationChanged(l);
        shadowOf((android.location.LocationManager) AppComponents.context.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(l);
    }

    /** GPS satellites heard strong (mean SNR above 28) mean outdoors, weak ones indoors, after some hysteresis. */
    @Test
    public void indoorOutdoorClassification() {
        // The classifier is used alone, without the service; it keeps state between classify
        // calls, which the sequence below relies on.
        IndoorOutdoorClassifier classifier = new IndoorOutdoorClassifier();
        List<LocationTypes.Environment> seen = new ArrayList<>();
        // Six rounds of five satellites each, all at the same SNR in a round: three strong rounds,
        // then three weak ones.
        for (float snr : new float[] {35, 35, 35, 15, 15, 15}) {
            List<SatelliteEntry> satellites = new ArrayList<>();
            for (int prn = 1; prn <= 5; prn++) satellites.add(new SatelliteEntry(0, snr, 0, 45, prn, true, true, true));
            seen.add(classifier.classify(Arrays.asList(new SatelliteSnapshot(0, satellites))));
        }
        LocationTypes.Environment in = LocationTypes.Environment.INDOOR, out = LocationTypes.Environment.OUTDOOR;
        // The first two weak rounds still give OUTDOOR; only the third weak round in a row flips
        // the result to INDOOR.
        assertEquals(Arrays.asList(out, out, out, out, out, in), seen);
    }

    @Test
    public void missingLocationPermissionEndsInError8001() throws Exception {
        // Denied after setUp has bound the service, so it is the request that must fail; the error
        // lands in events as a boxed integer.
        shadowOf((Application) AppComponents.context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ZaltarenSdk.locationManager().requestLocationUpdates(
                new LocationRequest.Builder().buildingIdentifier("7").build(), listener);
        until(() -> events.contains(8001));
        assertTrue(locations.isEmpty());
    }

    /** The interval and displacement filter of the request: floor changes and moves beyond both pass. */
    @Test
    public void intervalAndDisplacementFilter() {
        List<Location> passed = new ArrayList<>();
        // The filter wraps a plain listener and is fed locations by hand, with no service
        // involved.
        FilteredLocationListener filter = new FilteredLocationListener(new LocationListener() {
            @Override public void onLocationChanged(Location location) { passed.add(location); }
            @Override public void onStatusChanged(LocationStatus status) { }
            @Override public void onError(Error error) { }
        });
        // The request and the two setters below carry the same limits, 5000 ms and 3 m.
        filter.setRequest(new LocationRequest.Builder().buildingIdentifier("7").interval(5000).smallestDisplacement(3).build());
        filter.setMinInterval(5000);
        filter.setMinDistance(3f);
        // Turns the cartesian points below into matching geographic coordinates on a 40 x 20 m
        // frame.
        CoordinateConverter converter = new CoordinateConverter(new Dimensions(40, 20), new Coordinate(40.4535, -3.7206));
        // Rows are {time ms, floor, x}, all at y 5. t0 passes first; t1000 is too soon; t6000 is 6
        // s later but only 2 m from x 5; t12000 is 12 m away; t18000 passes on its floor change
        // although x stays 17.
        long[][] walk = {{0, 1, 5}, {1000, 1, 15}, {6000, 1, 7}, {12000, 1, 17}, {18000, 2, 17}};
        for (long[] w : walk) {
            CartesianCoordinate c = new CartesianCoordinate(w[2], 5);
            // Each Location carries the row's time and floor plus both coordinates of the point;
            // the other arguments are the same for every row.
            filter.onLocationChanged(new Location.Builder(w[0], "test",
                    new Point("7", "" + w[1], converter.toCoordinate(c), c), 1).build());
        }
        List<Long> times = new ArrayList<>();
        for (Location l : passed) times.add(l.getTime());
        assertEquals(Arrays.asList(0L, 12000L, 18000L), times);
    }

    /** The building's custom fields (beacon UUIDs, route of this device) reach the engine, and each parameter update
     *  is answered once to its own listener; a route identifier of zero is refused and not applied. */
    @Test
    public void buildingCustomFieldsAndParameterUpdatesReachTheEngine() throws Exception {
        // Builds the route points (6, 5) and (14, 5) of floor 1 as JSON, with both geographic and
        // cartesian coordinates.
        CoordinateConverter converter = new CoordinateConverter(new Dimensions(40, 20), new Coordinate(40.4535, -3.7206));
        String route = "";
        for (int x : new int[] {6, 14}) {
            Coordinate c = converter.toCoordinate(new CartesianCoordinate(x, 5));
            route += (route.isEmpty() ? "" : ",") + "{\"latitude\":" + c.getLatitude() + ",\"longitude\":" + c.getLongitude()
                    + ",\"x\":" + x + ",\"y\":5,\"floorIdentifier\":1,\"buildingIdentifier\":7}";
        }
        // Two custom fields: one beacon UUID, and a route keyed by this device's ID, nested as a
        // JSON string inside the value.
        String fields = new JSONArray().put(new JSONObject().put("key", "beacons_uuids").put("value", "f7826da6-4fa2-4e98-8024-bc5b71e0893e"))
                .put(new JSONObject().put("key", "route_per_device").put("value", "{\"route_per_device\":[{\"device_id\":"
                        + ZaltarenSdk.getDeviceID() + ",\"points\":[" + route + "]}]}")).toString();
        // Copies the building list and building 7's info from the server's data into its store,
        // inserting the custom fields after building 7's id; the replace only matches that exact
        // text.
        for (String file : new String[] {"api/v1/buildings.json", "api/v1/buildings/7/info.json"}) {
            Path to = server.store.resolve(file);
            Files.createDirectories(to.getParent());
            Files.write(to, new String(Files.readAllBytes(server.data.resolve(file)), StandardCharsets.UTF_8)
                    .replace("{\"id\": \"7\",", "{\"id\": \"7\", \"custom_fields\": " + fields + ",").getBytes(StandardCharsets.UTF_8));
        }
        ZaltarenSdk.communicationManager().invalidateCache(); // the buildings an earlier test cached
        hear(-50, -50);
        start(new LocationRequest.Builder());
        // The controller's started request is read by reflection to check that the UUID from the
        // custom fields became its one beacon filter.
        Object tracker = ReflectionHelpers.getField(AppComponents.locationService, "locationSdkController");
        LocationRequest started = ReflectionHelpers.getField(tracker, "locationRequest");
        assertEquals(1, started.getBeaconFilters().size());

        List<Object> first = new ArrayList<>(), second = new ArrayList<>(), zero = new ArrayList<>();
        // Turns on route delimiting with route 3; the engine's request must then hold the two
        // route points from the custom field.
        update(new LocationParametersUpdate.Builder().locationDelimitedByRoute(true), 3, first);
        until(() -> !first.isEmpty());
        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(tracker, "positioner"), "locationState");
        assertEquals(2, ((LocationRequest) ReflectionHelpers.getField(engine, "request")).getRoutePoints().size());
        // The same route again with a separate listener; each list must end with exactly one
        // answer.
        update(new LocationParametersUpdate.Builder(), 3, second);
        until(() -> !second.isEmpty());
        // Route 0 is not waited on; after 1 s of scans only its answer count is checked, and the
        // engine's route must still be 3.
        update(new LocationParametersUpdate.Builder(), 0, zero);
        SdkMain.scan(heard, 1000);
        assertEquals(Arrays.asList(3), first);
        assertEquals(Arrays.asList(3), second);
        assertEquals(1, zero.size());
        assertEquals(3, ((LocationRequest) ReflectionHelpers.getField(engine, "request")).getRouteId());
    }

    /**
     * Adds building 7 and the route to the caller's builder; the listener appends the applied
     * route identifier or the error to the given list.
     */
    private void update(LocationParametersUpdate.Builder update, int routeId, List<Object> answers) {
        ZaltarenSdk.locationManager().updateLocationParameters(update.buildingIdentifier("7").routeId(routeId).build(),
                new LocationParametersUpdateListener() {
            @Override public void onApplied(LocationParametersUpdate u) { answers.add(u.getRouteId()); }
            @Override public void onError(Error error) { answers.add(error); }
        });
    }

    /**
     * Records only the BSSIDs of Wi-Fi monitoring events and ignores beacon batches.
     */
    private static BleScanner.ScanListener bssids(List<String> heard) {
        return new BleScanner.ScanListener() {
            @Override public void onRangingEvent(BeaconBatch scan) { }
            @Override public void onMonitoringEvent(WifiData scan) { for (ScanResult r : scan.getWifiScanResults()) heard.add(r.BSSID); }
        };
    }

    /** The shared scanner: the virtual MAC check rewrites the BSSIDs of its own listener only, and removing one
     *  listener keeps it scanning for the others; the beacon scanner starts counting empty scans anew after a reset. */
    @Test
    public void scannersServeEachListenerAsAsked() {
        List<String> rewritten = new ArrayList<>(), plain = new ArrayList<>();
        BleScanner.ScanListener checked = bssids(rewritten), unchecked = bssids(plain);
        // Both listeners are added to the one shared scanner that the scan controller holds.
        BleScanner scanner = AppComponents.scanController.getScanner();
        // The first listener gets the virtual MAC check built with true; the second gets no check.
        scanner.addListenerWithWifiCheck(checked, new BleScanner.WifiVirtualMacFilter.CheckWifiVirtualMacSupport(true));
        scanner.addListenerWithWifiCheck(unchecked, BleScanner.WifiVirtualMacFilter.NoWifiVirtualMacCheck.INSTANCE);
        hear(-50, -50);
        // Calls the unified scanner's private dispatch method directly, so both listeners receive
        // the same two results at once.
        ReflectionHelpers.callInstanceMethod(AppComponents.unifiedScanner, "dispatchWifiData",
                ReflectionHelpers.ClassParameter.from(WifiData.class, new WifiData(0, heard)));
        // The checked listener sees both BSSIDs replaced by the same value; the unchecked one sees
        // them exactly as heard.
        assertEquals(Arrays.asList("00:00:00:00:03:e0", "00:00:00:00:03:e0"), rewritten);
        assertEquals(Arrays.asList("00:00:00:00:03:e9", "00:00:00:00:03:ea"), plain);
        // Removing one of two listeners must leave the unified scanner started; removing the last
        // one stops it.
        scanner.removeListener(checked);
        assertTrue((Boolean) ReflectionHelpers.getField(AppComponents.unifiedScanner, "started"));
        scanner.removeListener(unchecked);
        assertFalse((Boolean) ReflectionHelpers.getField(AppComponents.unifiedScanner, "started"));

        // A separate beacon scanner with a no-op callback, driven through its range notifier
        // alone.
        BeaconScanner ble = new BeaconScanner(AppComponents.context, null, e -> { });
        List<Beacon> one = Arrays.asList(new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e")
                .setId2("2").setId3("1").setRssi(-60).build());
        ble.rangeNotifier.didRangeBeaconsInRegion(one, BeaconScanner.REGION);
        // One ranged beacon followed by 31 empty rounds in a row resets the scanner. After the
        // reset, one beacon and a single empty round leave it scanning, so the empty count started
        // again from zero.
        for (int i = 0; i < 31; i++) ble.rangeNotifier.didRangeBeaconsInRegion(new ArrayList<>(), BeaconScanner.REGION);
        assertFalse(ble.scanning); // reset
        ble.rangeNotifier.didRangeBeaconsInRegion(one, BeaconScanner.REGION);
        ble.rangeNotifier.didRangeBeaconsInRegion(new ArrayList<>(), BeaconScanner.REGION);
        assertTrue(ble.scanning);
    }

    /** A rotation vector of four values and an error after the tracker's reset are taken without a crash. */
    @Test
    public void rotationVectorOfFourValuesAndErrorAfterReset() {
        // Cleared first, so the assertion proves that this event filled it.
        SensorDataHolder.INSTANCE.rotationMatrixData = null;
        new RotationVectorListener().onSensorChanged(SensorEventBuilder.newBuilder().setTimestamp(0)
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)).setValues(new float[] {0, 0, 0, 1}).build());
        assertNotNull(SensorDataHolder.INSTANCE.rotationMatrixData);
        // A new tracker's listener receives error 8006; the test passes if the call returns
        // without throwing.
        new es.zaltaren.sdk.internal.LocationTracker().getLocationListener().onError(ErrorFactory.createLocationError(8006, "x"));
    }

    /** Stopping before the debounced start has run cancels that start. */
    @Test
    public void stopBeforeTheDelayedStartCancelsIt() throws Exception {
        // The service's request manager is used directly, bypassing the public location manager.
        LocationRequestManager manager = AppComponents.locationService;
        manager.startLocationUpdates(RemoteConfigOptions.createLocationRequestBuilder(new ArrayList<>())
                .buildingIdentifier("7").build(), listener, true, 0, false);
        // Stops right after starting; the 1 s idle gives any deferred start time to run, and a
        // last request time still 0 shows none did.
        manager.stopLocationUpdates();
        SdkMain.idle(1000);
        assertEquals(0, manager.getLastRequestTime());
    }

    /** The last indoor location is resent when there is no GPS fix; a building found while the tracker positions in
     *  another one starts the tracker there. */
    @Test
    public void positioningManagerResendsIndoorAndSwitchesBuilding() throws Exception {
        // The building comes from the server, while the manager below is built alone and wired up
        // by reflection.
        Building building = (Building) ((Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h))).iterator().next();
        PositioningManager manager = new PositioningManager();
        List<Location> sent = new ArrayList<>();
        // Replaces the manager's listener, so resent locations land in sent.
        ReflectionHelpers.setField(manager, "positioningListener", new LocationServiceListener() {
            @Override public void onLocationChanged(Location location) { sent.add(location); }
            @Override public void onStatusChanged(ServiceState status) { }
            @Override public void onError(Error error) { }
        });
        // Built from the remote-config builder with no values, with the scans-based detector off
        // and realtime updates set to NEVER.
        ReflectionHelpers.setField(manager, "request", RemoteConfigOptions.createLocationRequestBuilder(new ArrayList<>()).outdoorLocationOptions(new OutdoorLocationOptions
                .Builder().scansBasedDetectorAlwaysOn(false).build()).realtimeUpdateInterval(LocationRequest.RealtimeUpdateInterval.NEVER).build());
        manager.setBuildings(Arrays.asList(building));
        es.zaltaren.sdk.internal.LocationTracker tracker = ReflectionHelpers.getField(manager, "indoorTracker");
        // Gives the indoor tracker a last location at (15, 5) on floor 1, so there is something to
        // resend.
        tracker.setLastLocation(new Location.Builder(1, "test", SdkMain.point(building, "1", 15, 5), 1).build());
        manager.resendLastKnownPosition();
        assertEquals(1, sent.size());

        // Plugs in a Wi-Fi building detector built on the model access point table, wrapped in a
        // retrier.
        ReflectionHelpers.setField(manager, "buildingDetector", new BuildingDetectionRetrier(new BuildingDetector(
                OutdoorLocationOptions.BuildingDetector.WIFI, AppComponents.scanController.getScanner(),
                new BuildingFinder(AppComponents.INSTANCE.getDatabase$hospital_apps().modelApsDao(), 1), null, Dispatchers.getIO())));
        // The tracker is set to building 8 and the service gets a non-zero last request time
        // before the manager is told about building 7.
        tracker.setBuildingId("8");
        ReflectionHelpers.setField(AppComponents.locationService, "lastRequestTime", 1L);
        manager.startIndoor(building);
        // startIndoor must move the tracker from building 8 to building 7.
        assertEquals("7", tracker.getBuildingId());
    }

    /** A blank beacon filter of the remote configuration adds no filter. */
    @Test
    public void blankRemoteBeaconFilterAddsNone() {
        assertTrue(RemoteConfigOptions.createLocationRequestBuilder(Arrays.asList(
                new RemoteConfigurationValue("filter_beacon_uuids", "", "1"))).build().getBeaconFilters().isEmpty());
    }
}
