/*
 * Runs the SDK end to end under Robolectric against a local API server and prints the answers, so
 * the output shows the SDK's behaviour without asserting it. Most steps go through await, which
 * hands a Handler to an asynchronous call and pumps the main looper until it answers, and idle,
 * which advances the looper for a wall-clock time; without this pumping, nothing queued on the
 * main thread would run. System properties choose the building, Wi-Fi readings, route, walk and
 * calibration points, and can point the SDK at a server already running. The SDK's static managers
 * carry state from step to step: the credentials set once apply to the later calls, and location,
 * realtime and navigation updates are removed before the next step begins.
 */
package es.zaltaren.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import apistub.ApiServer;

import es.zaltaren.sdk.calibration.CalibrationListener;
import es.zaltaren.sdk.calibration.CalibrationManager;
import es.zaltaren.sdk.calibration.CalibrationRequest;
import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.AppComponents;
import es.zaltaren.sdk.internal.CalibrationInfo;
import es.zaltaren.sdk.internal.DefaultFetchOptions;
import es.zaltaren.sdk.internal.TaskManager;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.calibration.CalibrationScans;
import es.zaltaren.sdk.model.calibration.LocalCalibration;
import es.zaltaren.sdk.model.calibration.RemoteCalibration;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.model.realtime.RealTimeData;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationRequest;
import es.zaltaren.sdk.realtime.RealTimeListener;
import es.zaltaren.sdk.realtime.RealTimeRequest;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenDataManager;
import es.zaltaren.sdk.v1.ZaltarenModelTask.ModelOfBuildingTaskCallback;
import es.zaltaren.sdk.v1.ZaltarenModelTask.ProcessingSteps;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK example (README: SDK example): starts the API stand-in on a free loopback port with stubs/server/data, then
 * init, credentials (a wrong API key, then a known one), buildings, positioning (from the Wi-Fi scan results of
 * -Dsdk.wifi="BSSID=level,...") and directions, printing what comes back; then the building's data (again from the
 * cache after a prefetch with the server stopped), the v1 model download twice, realtime positions, a walk along the
 * route and a calibration recorded, uploaded, listed, enabled, disabled and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkMain {
    /**
     * Credentials for the second validation and the calls after it; -Dsdk.email and -Dsdk.key
     * override them.
     */
    static final String EMAIL = System.getProperty("sdk.email", "ana@example.com");
    static final String KEY = System.getProperty("sdk.key", "ana-key-1");

    @Test
    public void run() throws Exception {
        // With -Dsdk.device, the Android ID is set to "0" followed by that value before the SDK
        // starts.
        if (System.getProperty("sdk.device") != null) Settings.Secure.putString(RuntimeEnvironment.getApplication()
                .getContentResolver(), Settings.Secure.ANDROID_ID, "0" + System.getProperty("sdk.device"));
        ApiServer server = startSdk();
        try {
            System.out.println("init: SDK " + ZaltarenSdk.getVersion() + ", initialized " + ZaltarenSdk.isInitialized());

            // Validating with a wrong key first shows await's failure path: onFailure makes the
            // answer a "failure: ..." string instead of a result.
            ZaltarenSdk.configuration().setApiKey(EMAIL, "wrong-key");
            System.out.println("wrong API key: " + await(h -> ZaltarenSdk.communicationManager().validateUserCredentials(h)));
            ZaltarenSdk.configuration().setApiKey(EMAIL, KEY);
            System.out.println("API key of " + EMAIL + ": " + await(h -> ZaltarenSdk.communicationManager().validateUserCredentials(h)));

            Object buildings = await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h));
            System.out.println("buildings: " + buildings);
            // await answers a result or a failure string, so the type is checked before any cast;
            // with no building the run stops here, and finally still stops the server.
            if (!(buildings instanceof Collection) || ((Collection<?>) buildings).isEmpty()) return;
            // -Dsdk.building picks the building, otherwise the first one the server returned is
            // used; an id the server did not return throws.
            String id = System.getProperty("sdk.building", ((Building) ((Collection<?>) buildings).iterator().next()).getIdentifier());
            Building building = ((Collection<?>) buildings).stream().map(b -> (Building) b).filter(b -> b.getIdentifier().equals(id)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no building " + id));
            CommunicationManager cm = ZaltarenSdk.communicationManager();
            printBuilding(cm, id);

            ZaltarenDataManager models = ZaltarenDataManager.getZaltarenDataManager();
            // The model info is fetched through the v1 data manager's repository; when it is not a
            // CalibrationInfo, the answer is printed and both downloads are skipped.
            Object modelInfo = await(h -> models.repository.fetchBuildingModelInfo(id, new DefaultFetchOptions(), h));
            if (!(modelInfo instanceof CalibrationInfo)) System.out.println("model info: " + modelInfo);
            // The model is retrieved twice with the same info, so the two lists of steps can be
            // compared.
            for (int i = 1; i <= 2 && modelInfo instanceof CalibrationInfo; i++) System.out.println("model of building " + id + " of "
                    + ((CalibrationInfo) modelInfo).getUpdatedAt() + " (" + i + "): " + retrieveModel(models, (CalibrationInfo) modelInfo));

            LocationListener listener = new LocationListener() {
                @Override public void onLocationChanged(Location location) { System.out.println("location: " + location); }
                @Override public void onStatusChanged(LocationStatus status) { System.out.println("status: " + status); }
                @Override public void onError(Error error) { System.out.println("location error: " + error); }
            };
            bindPositioningService();
            // The default readings are two access points at -50 and -60 dBm; the same list serves
            // positioning and calibration.
            List<ScanResult> scans = wifi(System.getProperty("sdk.wifi", "00:00:00:00:03:e9=-50,00:00:00:00:03:ea=-60"));
            ZaltarenSdk.locationManager().requestLocationUpdates(
                    new LocationRequest.Builder().buildingIdentifier(building.getIdentifier())
                            .realtimeUpdateInterval(LocationRequest.RealtimeUpdateInterval.REALTIME).build(), listener);
            // 80 rounds of 100 ms give positioning about 8 s of wall-clock time, each round
            // restamping the scans so they count as new.
            for (int i = 0; i < 80; i++) scan(scans, 100);
            ZaltarenSdk.locationManager().removeUpdates(listener);
            // The looper then runs for 1.5 s before the realtime updates are removed.
            ZaltarenSdk.realtimeManager().requestRealTimeUpdates(new RealTimeRequest(building, 1000), new RealTimeListener() {
                @Override public void onUserLocations(RealTimeData data) {
                    System.out.println("realtime: " + data.getLocations().stream().map(l -> "device " + l.getDeviceId() + " at "
                            + at(l.getFloorIdentifier(), l.getCartesianCoordinate())).collect(Collectors.toList()));
                }
                @Override public void onError(Error error) { System.out.println("realtime error: " + error); }
            });
            idle(1500);
            ZaltarenSdk.realtimeManager().removeRealTimeUpdates();

            // The default ends are floor 1 at (6, 5) and floor 2 at (20, 14), so the route spans
            // two floors.
            List<Point> ends = points(building, System.getProperty("sdk.route", "1:6,5;2:20,14"));
            DirectionsRequest request = new DirectionsRequest.Builder().from(ends.get(0), null).to(ends.get(1)).build();
            Object route = await(h -> ZaltarenSdk.directionsManager().requestDirections(request, h));
            if (!(route instanceof Route)) System.out.println("directions: " + route);
            else {
                System.out.println("directions, steps: " + ((Route) route).getSteps().stream().map(s -> at(s.getFrom().getFloorIdentifier(),
                        s.getFrom().getCartesianCoordinate()) + " -> " + at(s.getTo().getFloorIdentifier(), s.getTo().getCartesianCoordinate())).collect(Collectors.toList()));
                System.out.println("indications: " + ((Route) route).getIndications());
                // The default walk ends at (20, 13.5) on floor 2, 0.5 from the default route end
                // at (20, 14) and so inside the distance-to-goal threshold of 1 that walk sets.
                walk((Route) route, points(building, System.getProperty("sdk.walk", "1:10,5;2:20,8;2:20,13.5")));
            }

            calibrate(building, points(building, System.getProperty("sdk.calibration", "1:6,5;1:10,5;1:14,5")), scans);

            if (server == null) return; // a server of the user's (-Dsdk.api) is not stopped
            // The cache is cleared, refilled by prefetchPositioningInfo while the server still
            // runs, and read after the server stops, so the second printBuilding shows what the
            // cache holds.
            cm.invalidateCache();
            System.out.println("prefetch: " + await(cm::prefetchPositioningInfo));
            server.stop();
            System.out.println("server stopped; from the cache:");
            printBuilding(cm, id);
        } finally {
            // Also reached after the explicit stop above, and on early returns and exceptions.
            if (server != null) server.stop();
        }
    }

    /** The building's info: its floors and POIs. */
    static void printBuilding(CommunicationManager cm, String id) throws InterruptedException {
        Object info = await(h -> cm.fetchBuildingInfo(id, h));
        // A failure answer is printed as it came back instead of being cast.
        BuildingInfo buildingInfo = info instanceof BuildingInfo ? (BuildingInfo) info : null;
        System.out.println(buildingInfo == null ? "building info: " + info : "building " + id + " '" + buildingInfo.getBuilding().getName() + "': floors "
                + buildingInfo.getFloors().stream().map(f -> f.getIdentifier() + " " + f.getName()).collect(Collectors.toList()) + ", POIs "
                + Stream.concat(buildingInfo.getIndoorPOIs().stream(), buildingInfo.getOutdoorPOIs().stream()).map(Poi::getName).collect(Collectors.toList()));
    }

    /** The v1 data manager installs the building's model; answers the steps reported, ending with "finish" or "error ...". */
    public static List<String> retrieveModel(ZaltarenDataManager models, CalibrationInfo info) throws InterruptedException {
        List<String> steps = new ArrayList<>();
        models.retrieveModelForBuilding(info, new DefaultFetchOptions(), new ModelOfBuildingTaskCallback() {
            @Override public void onAddedToQueue(String id) { }
            @Override public void onStarted(String id) { }
            @Override public void onStep(String id, ProcessingSteps step, float progress) {
                // Repeated reports of a step, for example with rising progress, are kept once, in
                // the order first seen.
                if (!steps.contains(step.name())) steps.add(step.name());
            }
            @Override public void onCancel(String id) { steps.add("cancel"); }
            @Override public void onError(String id, ErrorType type) { steps.add("error " + type); }
            @Override public void onFinish(String id) { steps.add("finish"); }
        });
        // Polls up to 500 rounds of 20 ms, about 10 s, until the list's text contains finish or
        // error; matching the text lets an "error ..." entry end the wait too.
        for (int i = 0; i < 500 && !String.valueOf(steps).matches(".*(finish|error).*"); i++) idle(20);
        return steps;
    }

    /** Navigation along the route, each location of the walk given to the navigation manager. */
    static void walk(Route route, List<Point> walk) throws InterruptedException {
        ZaltarenSdk.navigationManager().requestNavigationUpdates(new NavigationRequest.Builder().route(route)
                .outsideRouteThreshold(3).distanceToGoalThreshold(1).build(), new NavigationListener() {
            @Override public void onStart(Route r) { System.out.println("navigation started"); }
            @Override public void onCancellation() { System.out.println("navigation cancelled"); }
            @Override public void onDestinationReached() { System.out.println("navigation: destination reached"); }
            @Override public void onProgress(NavigationProgress p) {
                System.out.printf("navigation: %.1f m, %.1f s to the goal, %s%n", p.distanceToGoal, p.timeToGoal, p.currentIndication);
            }
            @Override public void onUserOutsideRoute() { System.out.println("navigation: outside the route"); }
        });
        for (Point p : walk) {
            System.out.println("walk: " + at(p.getFloorIdentifier(), p.getCartesianCoordinate()));
            // Each walk point is given straight to the navigation manager as a location, bypassing
            // positioning, and the looper runs 50 ms for the progress callbacks.
            ZaltarenSdk.navigationManager().updateWithLocation(new Location.Builder(System.currentTimeMillis(), "example", p, 1).build());
            idle(50);
        }
        // Updates are removed and the looper runs again, so any callback this triggers prints
        // before the calibration begins.
        ZaltarenSdk.navigationManager().removeUpdates();
        idle(50);
    }

    /** Records the Wi-Fi scans at the points (the floor of the first), saves, uploads, enables, disables, deletes. */
    static void calibrate(Building building, List<Point> points, List<ScanResult> scans) throws Exception {
        CalibrationManager calibration = ZaltarenSdk.calibrationManager();
        Object floors = await(h -> ZaltarenSdk.communicationManager().fetchFloorsFromBuilding(building.getIdentifier(), h));
        // The calibration floor is that of the first point; get() throws if the server has no
        // floor with that identifier.
        Floor floor = ((Collection<?>) floors).stream().map(f -> (Floor) f)
                .filter(f -> f.getIdentifier().equals(points.get(0).getFloorIdentifier())).findFirst().get();
        // Recording starts at the first point; each later point is added after 2.5 s of scans, so
        // each segment between points has Wi-Fi readings.
        calibration.start(CalibrationRequest.newBuilder().building(building).floor(floor).recordWifi(true).build(),
                points.get(0).getCoordinate(), new CalibrationListener() {
                    @Override public void onDistanceCalibratedUpdate(float distance) { }
                    @Override public void onSpeedUpdate(float speed) { }
                    @Override public void onPedometerSpeedUpdate(float speed) { }
                    @Override public void onWifiScanned(int found) { System.out.println("calibration: Wi-Fi scan of " + found); }
                    @Override public void onBleScanned(int found) { }
                    @Override public void onError(CalibrationManager.Code code) { System.out.println("calibration error: " + code); }
                });
        for (Point p : points.subList(1, points.size())) {
            scan(scans, 2500);
            calibration.add(p.getCoordinate());
        }
        System.out.println("calibration: " + calibration.stop().getPoints() + " points");
        // The saved calibration is matched by its filename: the name save reports, with ".calib"
        // appended.
        String name = calibration.save().getFilename() + ".calib";
        LocalCalibration saved = calibration.getSavedCalibrations().stream().filter(c -> c.getFilename().equals(name)).findFirst().get();
        Object uploaded = await(h -> calibration.upload(Collections.singletonList(saved), h));
        System.out.println("calibration saved: " + saved.getFilename() + ", upload: " + (uploaded instanceof List ? "done" : uploaded));
        Object wifi = await(h -> calibration.fetchWifiScans(floor, h));
        System.out.println("server Wi-Fi scans of floor " + floor.getIdentifier() + ": " + (!(wifi instanceof List) ? wifi : ((List<?>) wifi).stream()
                .map(s -> ((CalibrationScans) s).getCalibrationIdentifier() + " at " + ((CalibrationScans) s).getWifi()).collect(Collectors.toList())));
        // The remote calibration is matched by the saved name without ".calib"; if the upload
        // failed, the list is empty and the enable, disable and delete calls get an empty list.
        List<RemoteCalibration> ours = calibrations(building, name.replace(".calib", ""));
        await(h -> calibration.enableCalibrations(building, ours, h));
        // The listing after each change shows whether the calibration is marked enabled or
        // disabled, and at the end whether it is gone.
        calibrations(building, null);
        await(h -> calibration.disableCalibrations(building, ours, h));
        calibrations(building, null);
        await(h -> calibration.delete(building, ours, h));
        calibrations(building, null);
    }

    /** Prints the server's calibrations of the building; answers those of that identifier. */
    @SuppressWarnings("unchecked")
    static List<RemoteCalibration> calibrations(Building building, String id) throws InterruptedException {
        Object list = await(h -> ZaltarenSdk.calibrationManager().fetchCalibrations(building, h));
        // A failure answer gives an empty list, so the filter below finds nothing instead of
        // failing on a cast.
        List<RemoteCalibration> all = list instanceof List ? (List<RemoteCalibration>) list : Collections.emptyList();
        System.out.println("server calibrations: " + (list instanceof List ? all.stream()
                .map(c -> c.getIdentifier() + (c.isUsed() ? " (enabled)" : " (disabled)")).collect(Collectors.toList()) : list));
        // With id null, as in the listings after each change, no identifier equals it and the
        // result is empty.
        return all.stream().filter(c -> c.getIdentifier().equals(id)).collect(Collectors.toList());
    }

    /** "floor:x,y;floor:x,y;..." as points of the building. */
    static List<Point> points(Building building, String points) {
        List<Point> out = new ArrayList<>();
        for (String p : points.split(";")) {
            // Each entry is "floor:x,y", for example "2:20,13.5" gives floor 2 at x 20, y 13.5; an
            // entry without ":" or "," throws ArrayIndexOutOfBoundsException.
            String[] xy = p.split(":")[1].split(",");
            out.add(point(building, p.split(":")[0], Double.parseDouble(xy[0]), Double.parseDouble(xy[1])));
        }
        return out;
    }

    static String at(String floor, CartesianCoordinate c) {
        // One decimal per coordinate, written in the default locale's number format.
        return String.format("%s:%.1f,%.1f", floor, c.getX(), c.getY());
    }

    /** Sets the Wi-Fi scan results of Robolectric's Wi-Fi shadow: "BSSID=level,BSSID=level,...". */
    public static List<ScanResult> wifi(String heard) {
        List<ScanResult> scans = new ArrayList<>();
        for (String ap : heard.split(",")) {
            ScanResult result = new ScanResult();
            // Every reading gets an empty SSID; only BSSID and level come from the text.
            result.SSID = "";
            result.BSSID = ap.split("=")[0];
            result.level = Integer.parseInt(ap.split("=")[1]);
            scans.add(result);
        }
        WifiManager wifi = (WifiManager) AppComponents.context.getSystemService(Context.WIFI_SERVICE);
        // Scanning is marked always available and the list is set on the shadow, so the SDK's
        // Wi-Fi scans give these results.
        shadowOf(wifi).setIsScanAlwaysAvailable(true);
        shadowOf(wifi).setScanResults(scans);
        return scans;
    }

    /** Runs the main looper for ms, each scan hearing the Wi-Fi scan results anew. */
    public static void scan(List<ScanResult> scans, long ms) throws InterruptedException {
        // elapsedRealtime is in milliseconds and ScanResult.timestamp in microseconds, hence the
        // factor 1000; stamping with the current clock makes the same results look newly heard.
        for (ScanResult r : scans) r.timestamp = SystemClock.elapsedRealtime() * 1000;
        idle(ms);
    }

    /** A point of the building at cartesian metres (x, y) of a floor. */
    public static Point point(Building building, String floor, double x, double y) {
        CartesianCoordinate c = new CartesianCoordinate(x, y);
        // Cartesian metres become geographic coordinates through the building's dimensions, centre
        // and rotation; the Point keeps both forms.
        CoordinateConverter converter = new CoordinateConverter(building.getDimensions(), building.getCenter(), building.getRotation());
        return new Point(building.getIdentifier(), floor, converter.toCoordinate(c), c);
    }

    /** Robolectric creates no bound service by itself: the positioning service is handed to bindService here. */
    public static void bindPositioningService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                es.zaltaren.sdk.location.internal.FGPositioningService.class),
                org.robolectric.Robolectric.setupService(es.zaltaren.sdk.location.internal.FGPositioningService.class).onBind(null));
    }

    /** Starts the API stand-in on a free loopback port with the data folder, then the SDK against it (location granted
     * unless -Dsdk.locationPermission=false). */
    public static ApiServer startSdk() throws Exception {
        // With -Dsdk.api no local server is made and null is returned, which run reads as a server
        // it must not stop.
        String api = System.getProperty("sdk.api"); // a server already running: none is started
        ApiServer server = api != null ? null : new ApiServer(Paths.get(System.getProperty("sdk.data", "stubs/server/data")),
                Files.createTempDirectory("api-store"));
        // start(0) starts the server on a port the system picks and answers that port.
        String url = api != null ? api : "http://127.0.0.1:" + server.start(0) + "/";
        Application app = RuntimeEnvironment.getApplication();
        if (!"false".equals(System.getProperty("sdk.locationPermission"))) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        ZaltarenSdk.init(app);
        // Robolectric drops what is pending on every looper at a test's end, the SDK's task queues' too: a task the
        // last test left queued would hold the queue (it runs one at a time) for good
        for (TaskManager queue : new TaskManager[] {AppComponents.remoteDataFetcher.fetchExecutor, AppComponents.remoteDataFetcher.imageExecutor}) {
            // tasks and running are reset together under the queue's lock, so the queue is empty
            // and idle before the SDK's first request.
            synchronized (queue) {
                queue.tasks.clear();
                queue.running = false;
            }
        }
        ZaltarenSdk.configuration().setDashboardURL(url);
        return server;
    }

    @SuppressWarnings("rawtypes")
    public interface Call { void start(Handler handler); }

    /** Starts a call and runs the main looper until its handler answers: the result, or "failure: <error>". */
    @SuppressWarnings("unchecked")
    public static Object await(Call call) throws InterruptedException {
        // This default answer stays if nothing calls the handler within the polling time.
        Object[] out = {"no answer in 15 s"};
        CountDownLatch done = new CountDownLatch(1);
        call.start(new Handler<Object>() {
            @Override public void onSuccess(Object result) { out[0] = result; done.countDown(); }
            @Override public void onFailure(Error error) { out[0] = "failure: " + error; done.countDown(); }
        });
        // 750 rounds of a 20 ms latch wait, each followed by one idle of the main looper, give
        // about 15 s; answers posted to the main thread need the idle, while a handler called on
        // another thread ends the wait through the latch.
        for (int i = 0; i < 750 && !done.await(20, TimeUnit.MILLISECONDS); i++) shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    public static void idle(long ms) throws InterruptedException {
        // Sleeps 20 ms of real time between steps that move the looper's clock 20 ms, so
        // background threads get wall-clock time while delayed main-thread tasks keep pace.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }
}
