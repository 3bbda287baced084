package es.zaltaren.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import apistub.ApiServer;

import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.AppComponents;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.utils.Handler;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK example (README: SDK example): starts the API stand-in on a free loopback port with stubs/server/data, then
 * init, credentials (a wrong API key, then a known one), buildings, positioning (from the Wi-Fi scan results of
 * -Dsdk.wifi="BSSID=level,...") and directions, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkMain {
    static final String EMAIL = System.getProperty("sdk.email", "ana@example.com");
    static final String KEY = System.getProperty("sdk.key", "ana-key-1");

    @Test
    public void run() throws Exception {
        ApiServer server = startSdk();
        try {
            System.out.println("init: SDK " + ZaltarenSdk.getVersion() + ", initialized " + ZaltarenSdk.isInitialized());

            ZaltarenSdk.configuration().setApiKey(EMAIL, "wrong-key");
            System.out.println("wrong API key: " + await(h -> ZaltarenSdk.communicationManager().validateUserCredentials(h)));
            ZaltarenSdk.configuration().setApiKey(EMAIL, KEY);
            System.out.println("API key of " + EMAIL + ": " + await(h -> ZaltarenSdk.communicationManager().validateUserCredentials(h)));

            Object buildings = await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h));
            System.out.println("buildings: " + buildings);
            if (!(buildings instanceof Collection) || ((Collection<?>) buildings).isEmpty()) return;
            Building building = (Building) ((Collection<?>) buildings).iterator().next();

            LocationListener listener = new LocationListener() {
                @Override public void onLocationChanged(Location location) { System.out.println("location: " + location); }
                @Override public void onStatusChanged(LocationStatus status) { System.out.println("status: " + status); }
                @Override public void onError(Error error) { System.out.println("location error: " + error); }
            };
            bindPositioningService();
            List<ScanResult> scans = wifi(System.getProperty("sdk.wifi", "00:00:00:00:03:e9=-50,00:00:00:00:03:ea=-60"));
            ZaltarenSdk.locationManager().requestLocationUpdates(
                    new LocationRequest.Builder().buildingIdentifier(building.getIdentifier()).build(), listener);
            for (int i = 0; i < 80; i++) scan(scans, 100);
            ZaltarenSdk.locationManager().removeUpdates(listener);

            DirectionsRequest request = new DirectionsRequest.Builder()
                    .from(point(building, "1", 6, 5), null).to(point(building, "2", 20, 14)).build();
            Object route = await(h -> ZaltarenSdk.directionsManager().requestDirections(request, h));
            System.out.println("directions: " + route);
            if (route instanceof Route) {
                System.out.println("steps: " + ((Route) route).getSteps());
                System.out.println("indications: " + ((Route) route).getIndications());
            }
        } finally {
            server.stop();
        }
    }

    /** Sets the Wi-Fi scan results of Robolectric's Wi-Fi shadow: "BSSID=level,BSSID=level,...". */
    public static List<ScanResult> wifi(String heard) {
        List<ScanResult> scans = new ArrayList<>();
        for (String ap : heard.split(",")) {
            ScanResult r = new ScanResult();
            r.SSID = "";
            r.BSSID = ap.split("=")[0];
            r.level = Integer.parseInt(ap.split("=")[1]);
            scans.add(r);
        }
        WifiManager wifi = (WifiManager) AppComponents.context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setIsScanAlwaysAvailable(true);
        shadowOf(wifi).setScanResults(scans);
        return scans;
    }

    /** Runs the main looper for ms, each scan hearing the Wi-Fi scan results anew. */
    public static void scan(List<ScanResult> scans, long ms) throws InterruptedException {
        for (ScanResult r : scans) r.timestamp = SystemClock.elapsedRealtime() * 1000;
        idle(ms);
    }

    /** A point of the building at cartesian metres (x, y) of a floor. */
    public static Point point(Building building, String floor, double x, double y) {
        CartesianCoordinate c = new CartesianCoordinate(x, y);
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
        ApiServer server = new ApiServer(Paths.get(System.getProperty("sdk.data", "stubs/server/data")),
                Files.createTempDirectory("api-store"));
        String url = "http://127.0.0.1:" + server.start(0) + "/";
        Application app = RuntimeEnvironment.getApplication();
        if (!"false".equals(System.getProperty("sdk.locationPermission"))) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        ZaltarenSdk.init(app);
        ZaltarenSdk.configuration().setDashboardURL(url);
        return server;
    }

    @SuppressWarnings("rawtypes")
    public interface Call { void start(Handler handler); }

    /** Starts a call and runs the main looper until its handler answers: the result, or "failure: <error>". */
    @SuppressWarnings("unchecked")
    public static Object await(Call call) throws InterruptedException {
        Object[] out = {"no answer in 15 s"};
        CountDownLatch done = new CountDownLatch(1);
        call.start(new Handler<Object>() {
            @Override public void onSuccess(Object result) { out[0] = result; done.countDown(); }
            @Override public void onFailure(Error error) { out[0] = "failure: " + error; done.countDown(); }
        });
        for (int i = 0; i < 750 && !done.await(20, TimeUnit.MILLISECONDS); i++) shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    public static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }
}
