/*
 * Checks when the user helper opens its screen for location errors, and that the screen takes its
 * colours from the configured scheme. Each test sets permissions and auto-management, then calls
 * failWith. failWith requests location updates for building 7 and runs the looper until the
 * listener has the expected error code. It returns the activity the SDK started meanwhile, or
 * null. nextStartedActivity reads that activity through the SDK's own stored context, because the
 * application context can differ between tests. The @After turns auto-management off and removes
 * the listener, so SDK state set by one test does not reach the next.
 */
package es.zaltaren.sdk.userhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.AppComponents;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.userhelper.internal.UserHelperActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** On the positioning errors the user can solve, the auto-managed user helper opens its screen in the colour scheme. */
@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {
    ApiServer server;
    Application app;
    /**
     * Every error the listener receives; cleared at the start of each failWith.
     */
    final List<Error> errors = new ArrayList<>();
    final LocationListener listener = new LocationListener() {
        @Override public void onLocationChanged(Location location) { }
        @Override public void onStatusChanged(LocationStatus status) { }
        @Override public void onError(Error error) { errors.add(error); }
    };

    @Before
    public void start() throws Exception {
        server = SdkMain.startSdk();
        app = RuntimeEnvironment.getApplication();
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
    }

    @After
    public void stop() {
        ZaltarenSdk.userHelperManager().autoManage(false);
        ZaltarenSdk.locationManager().removeUpdates(listener);
        server.stop();
    }

    /** Requests updates and runs the looper until the request fails with the code; answers the activity started meanwhile,
     * if any. A cached remote configuration answers twice (cache, then server), so an earlier request's error may come late. */
    Intent failWith(LocationRequest.Builder request, int code) throws Exception {
        errors.clear();
        ZaltarenSdk.locationManager().requestLocationUpdates(request.buildingIdentifier("7").build(), listener);
        // Up to 250 waits of 20 ms, about 5 s, stopping as soon as an error with the awaited code
        // arrives; other codes, such as a late one from an earlier request, do not end the wait.
        for (int i = 0; i < 250 && errors.stream().noneMatch(e -> e.getCode() == code); i++) SdkMain.idle(20);
        // The assertion message lists every error received, so a failure shows which codes came
        // instead.
        assertTrue(String.valueOf(errors), errors.stream().anyMatch(e -> e.getCode() == code));
        return nextStartedActivity();
    }

    /** The next activity the SDK started, from its own context (Robolectric keeps the SDK's statics: an earlier test's). */
    static Intent nextStartedActivity() {
        // Reflection walks from the SDK's base context to its main thread's instrumentation, whose
        // Robolectric shadow records the activities that were started.
        Object thread = ReflectionHelpers.getField(((ContextWrapper) AppComponents.context).getBaseContext(), "mMainThread");
        Object instrumentation = ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation");
        // Returns and consumes the next recorded start, or null when the SDK started none.
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(instrumentation), "getNextStartedActivity");
    }

    @Test
    public void missingBluetoothPermissionOpensTheHelperInTheColourScheme() throws Exception {
        // Denying both Bluetooth permissions makes a BLE request fail with 8012, an error that the
        // helper opens its screen for.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ZaltarenSdk.userHelperManager().setColorScheme(new UserHelperColorScheme.Builder()
                .setPrimaryColor("#336699").setSecondaryColor("#ffcc00").build());
        ZaltarenSdk.userHelperManager().autoManage(true);
        Intent intent = failWith(new LocationRequest.Builder().useBle(true), 8012);
        assertEquals(UserHelperActivity.class.getName(), intent.getComponent().getClassName());
        UserHelperActivity activity = Robolectric.buildActivity(UserHelperActivity.class, intent).setup().get();
        LinearLayout layout = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The primary colour becomes the background of the screen's root layout, and the secondary
        // colour the text of that layout's first child.
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) layout.getBackground()).getColor());
        TextView message = (TextView) layout.getChildAt(0);
        assertEquals(Color.parseColor("#ffcc00"), message.getCurrentTextColor());
        assertEquals("Allow the nearby devices permission to scan Bluetooth beacons", message.getText().toString());
    }

    @Test
    public void onlyTheErrorsTheUserCanSolveOpenIt() throws Exception {
        ZaltarenSdk.userHelperManager().autoManage(true);
        // no sensor in the request: a configuration error (8011) that the helper leaves alone
        assertNull(failWith(new LocationRequest.Builder().useWifi(false).useBle(false).useGps(false), 8011));
        // not auto-managed: the missing location permission waits until auto-management is switched on
        ZaltarenSdk.userHelperManager().autoManage(false);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With auto-management off, the missing permission still produces 8001, but no activity
        // starts.
        assertNull(failWith(new LocationRequest.Builder(), 8001));
        ZaltarenSdk.userHelperManager().autoManage(true);
        // Turning auto-management on is enough to start the helper for the pending permission
        // error, with no new request.
        assertEquals(UserHelperActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
