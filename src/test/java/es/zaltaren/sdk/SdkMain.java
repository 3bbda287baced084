package es.zaltaren.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import apistub.ApiServer;

import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.error.Error;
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
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK example (README: SDK example): starts the API stand-in on a free loopback port with stubs/server/data, then
 * init, credentials (a wrong API key, then a known one), buildings, positioning and directions, printing what comes back.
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
            // Robolectric creates no bound service by itself: the positioning service is handed to bindService here
            Application app = RuntimeEnvironment.getApplication();
            android.app.Service service = org.robolectric.Robolectric.setupService(
                    es.zaltaren.sdk.location.internal.FGPositioningService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                    es.zaltaren.sdk.location.internal.FGPositioningService.class), service.onBind(null));
            ZaltarenSdk.locationManager().requestLocationUpdates(
                    new LocationRequest.Builder().buildingIdentifier(building.getIdentifier()).build(), listener);
            idle(5000);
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

    /** A point of the building at cartesian metres (x, y) of a floor. */
    public static Point point(Building building, String floor, double x, double y) {
        CartesianCoordinate c = new CartesianCoordinate(x, y);
        CoordinateConverter converter = new CoordinateConverter(building.getDimensions(), building.getCenter(), building.getRotation());
        return new Point(building.getIdentifier(), floor, converter.toCoordinate(c), c);
    }

    /** Starts the API stand-in on a free loopback port with the data folder, then the SDK against it (location granted). */
    public static ApiServer startSdk() throws Exception {
        ApiServer server = new ApiServer(Paths.get(System.getProperty("sdk.data", "stubs/server/data")),
                Files.createTempDirectory("api-store"));
        String url = "http://127.0.0.1:" + server.start(0) + "/";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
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
