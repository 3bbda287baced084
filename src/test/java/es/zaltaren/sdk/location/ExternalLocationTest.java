/*
 * Drives the SDK end to end under Robolectric with external locations switched on. The first test
 * starts the SDK against a local API server and denies both location permissions. It then fetches
 * the first building, requests updates for it and feeds one external location. It checks the
 * listener's first callback, then that removeUpdates stops dead reckoning, then that a request
 * without a building ends in error 8011. The second test pushes raw AR JSON through the location
 * manager and reads the result straight from the shared sensor singleton. The finally block turns
 * the global flag back off and stops the server.
 */
package es.zaltaren.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.AppComponents;
import es.zaltaren.sdk.internal.DeadReckoning;
import es.zaltaren.sdk.internal.InertialEvent;
import es.zaltaren.sdk.internal.SensorDataHolder;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * With external locations on, the app's own locations reach the listener, with no scans and no location permission;
 * the app's AR data reaches the positioning sensors.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalLocationTest {

    @Test
    public void externalLocationsReachTheListener() throws Exception {
        ApiServer server = SdkMain.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        // Without external locations, the same denial ends in error 8001 (PositioningTest shows
        // this), so a location arriving here can only come from the external path.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Locations and errors go into one list in arrival order, so the assertions can tell which
        // came first and which came last.
        List<Object> got = new ArrayList<>();
        LocationListener listener = new LocationListener() {
            @Override public void onLocationChanged(Location location) { got.add(location); }
            @Override public void onStatusChanged(LocationStatus status) { }
            @Override public void onError(Error error) { got.add(error); }
        };
        try {
            ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
            // Switched on before the service is bound and before any request is made, and switched
            // back off in finally.
            ZaltarenSdk.configuration().useExternalLocations(true);
            SdkMain.bindPositioningService();
            // Blocks until the fetch callback answers, then takes the first building of the
            // returned collection.
            Building building = (Building) ((Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h))).iterator().next();
            ZaltarenSdk.locationManager().requestLocationUpdates(
                    new LocationRequest.Builder().buildingIdentifier(building.getIdentifier()).useDeadReckoning(true).build(), listener);
            // One fix on floor "2" with 3 m accuracy; the assertions below expect building, floor,
            // latitude and accuracy back unchanged.
            ZaltarenSdk.locationManager().addExternalLocation(
                    new ExternalLocation.Builder(building.getIdentifier(), "2", 40.4535, -3.7206).accuracy(3).build());
            // Polls up to 250 rounds of 20 ms idle, about 5 s, and stops at the first callback of
            // either kind.
            for (int i = 0; i < 250 && got.isEmpty(); i++) SdkMain.idle(20);
            // The failure message prints the whole list, so an error delivered first shows up
            // clearly.
            assertTrue(String.valueOf(got), !got.isEmpty() && got.get(0) instanceof Location);
            Location location = (Location) got.get(0);
            assertEquals(building.getIdentifier(), location.getBuildingIdentifier());
            assertEquals("2", location.getFloorIdentifier());
            assertEquals(40.4535, location.getCoordinate().getLatitude(), 1e-9);
            // the building's centre: the middle of its 40 x 20 m
            assertEquals(20, location.getCartesianCoordinate().getX(), 1e-6);
            assertEquals(10, location.getCartesianCoordinate().getY(), 1e-6);
            assertEquals(3f, location.getAccuracy(), 0f);
            // stopping stops the dead reckoning too
            ZaltarenSdk.locationManager().removeUpdates(listener);
            // Gives the stop time to reach the engine before its dead reckoning flag is read.
            SdkMain.idle(200);
            // Reads private fields by name, from the location service through its controller to
            // the positioner, so renaming any of them breaks this line.
            Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(AppComponents.locationService, "locationSdkController"), "positioner");
            assertFalse(((DeadReckoning) ReflectionHelpers.getField(engine, "deadReckoning")).running);
            // global mode (no building) can't take external locations
            got.clear();
            // Leaving out the building identifier makes the request run in global mode.
            ZaltarenSdk.locationManager().requestLocationUpdates(new LocationRequest.Builder().build(), listener);
            // Waits until the newest collected entry is an error, for up to about 5 s; the
            // assertion then reads that last entry.
            for (int i = 0; i < 250 && (got.isEmpty() || !(got.get(got.size() - 1) instanceof Error)); i++) SdkMain.idle(20);
            assertEquals(String.valueOf(got), 8011, ((Error) got.get(got.size() - 1)).getCode());
        } finally {
            // Runs even when an assertion fails, so the listener is removed, the flag turned off
            // and the server stopped in every case.
            ZaltarenSdk.locationManager().removeUpdates(listener);
            ZaltarenSdk.configuration().useExternalLocations(false);
            server.stop();
        }
    }

    @Test
    public void arDataReachesTheSensorsWithTheAxesSwapped() {
        // Only the SDK is initialised, with no server or bound service; the holder is read right
        // after the call returns.
        ZaltarenSdk.init(RuntimeEnvironment.getApplication());
        // The pose's x and y come out swapped in the inertial event, while the Euler y angle is
        // kept as rotationY.
        ZaltarenSdk.locationManager().addExternalArData(new ExternalArData.Builder().rawJsonString("{\"message\": {"
                + "\"position\": {\"x\": 1.5, \"y\": 2.5, \"z\": 0.5}, \"eulerRotation\": {\"y\": 90}, \"timestamp\": 7}}").build());
        InertialEvent event = SensorDataHolder.INSTANCE.inertialEvent;
        assertEquals(2.5f, event.x, 0f);
        assertEquals(1.5f, event.y, 0f);
        assertEquals(90f, event.rotationY, 0f);
        assertTrue(event.mcoreEvent);
        // data without a pose is dropped: the sensors keep the last one
        ZaltarenSdk.locationManager().addExternalArData(new ExternalArData.Builder().rawJsonString("{\"message\": {}}").build());
        // assertSame, not assertEquals: the holder must still point to the very same event object.
        assertSame(event, SensorDataHolder.INSTANCE.inertialEvent);
    }
}
