/*
 * Drives the SDK's navigation over a two-floor route and records each NavigationListener callback
 * in order. setUp starts the SDK against the local API server and fetches the first building. It
 * then requests directions and starts navigation with an outsideRouteThreshold of 3 m and a
 * distanceToGoalThreshold of 1 m. Each test feeds positions through walk and asserts on the latest
 * progress and on the sequence of events. tearDown removes updates before stopping the server, so
 * navigation is ended before the server goes away.
 */
package es.zaltaren.sdk.navigation;

import static org.junit.Assert.*;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Walking the route from floor 1 (6, 5) to floor 2 (20, 14) of building 7. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private ApiServer server;
    private Building building;
    private final List<String> events = new ArrayList<>();
    /**
     * The most recent progress, overwritten on each onProgress; tests read it right after a walk.
     */
    private NavigationProgress last;
    private final NavigationListener listener = new NavigationListener() {
        @Override public void onStart(Route route) { events.add("start"); }
        @Override public void onCancellation() { events.add("cancelled"); }
        @Override public void onDestinationReached() { events.add("reached"); }
        @Override public void onProgress(NavigationProgress progress) { last = progress; events.add("progress"); }
        @Override public void onUserOutsideRoute() { events.add("outside"); }
    };

    @Before
    public void setUp() throws Exception {
        server = SdkMain.startSdk();
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        building = (Building) ((Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h))).iterator().next();
        DirectionsRequest directions = new DirectionsRequest.Builder().from(SdkMain.point(building, "1", 6, 5), null)
                .to(SdkMain.point(building, "2", 20, 14)).build();
        Route route = (Route) SdkMain.await(h -> ZaltarenSdk.directionsManager().requestDirections(directions, h));
        ZaltarenSdk.navigationManager().requestNavigationUpdates(new NavigationRequest.Builder().route(route)
                .outsideRouteThreshold(3).distanceToGoalThreshold(1).build(), listener);
    }

    @After
    public void tearDown() {
        ZaltarenSdk.navigationManager().removeUpdates();
        server.stop();
    }

    private void walk(String floor, double x, double y) throws InterruptedException {
        ZaltarenSdk.navigationManager().updateWithLocation(new Location.Builder(System.currentTimeMillis(), "test",
                SdkMain.point(building, floor, x, y), 1).build());
        // Idles 50 ms so the callbacks for this location have arrived before the test reads events
        // or last.
        SdkMain.idle(50);
    }

    @Test
    public void walkToTheGoal() throws Exception {
        walk("1", 10, 5);
        // From (10, 5) the goal is 19 m away, and the time to goal equals the distance here.
        assertEquals(19, last.distanceToGoal, 0.01);
        assertEquals(19, last.timeToGoal, 0.01);
        assertEquals(Indication.Action.GO_AHEAD, last.currentIndication.getIndicationType());
        walk("2", 20, 8);
        // 6 m is 14 − 8, the y gap to the goal at (20, 14) on the same floor.
        assertEquals(6, last.distanceToGoal, 0.01);
        assertEquals(Indication.Orientation.LEFT, last.currentIndication.getOrientationType());
        // (20, 13.5) is 0.5 m from the goal, inside the 1 m threshold, so this location gives
        // onDestinationReached instead of a third progress, and navigation ends.
        walk("2", 20, 13.5);
        assertEquals(Arrays.asList("start", "progress", "progress", "reached"), events);
        assertFalse(ZaltarenSdk.navigationManager().isRunning());
    }

    @Test
    public void outOfRouteBeyondTheThresholdAndRemoveUpdates() throws Exception {
        // The two points differ by only 0.2 m and fall on either side of the 3 m
        // outsideRouteThreshold: the first still gives progress, the second gives
        // onUserOutsideRoute.
        walk("1", 10, 7.9);
        walk("1", 10, 8.1);
        assertEquals(Arrays.asList("start", "progress", "outside"), events);
        // Navigation is still running after going outside the route, so removeUpdates returns
        // true; the cancellation callback only arrives after the looper runs.
        assertTrue(ZaltarenSdk.navigationManager().removeUpdates());
        SdkMain.idle(50);
        assertEquals("cancelled", events.get(3));
        // Once navigation has been removed, updateWithLocation returns false, here for a null
        // location.
        assertFalse(ZaltarenSdk.navigationManager().updateWithLocation(null));
    }
}
