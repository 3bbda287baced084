/*
 * Checks three location option types for round trips. A LocationRequest written to an Android
 * Parcel and read back must equal the original in both equals and hashCode, and keep its
 * notification tap action. AssetTrackingOptions built from a map without beacon filters must map
 * back and copy with an empty list. A LocationParametersUpdate copied into a builder must keep its
 * fields while one other is changed.
 */
package es.zaltaren.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A positioning request and its options as they pass to the location service in an Intent, and copied to be changed. */
@RunWith(RobolectricTestRunner.class)
public class LocationOptionsTest {

    @Test
    public void requestWithUnsetOptionsSurvivesParcel() {
        LocationRequest request = new LocationRequest.Builder().foregroundServiceNotificationOptions(
                new ForegroundServiceNotificationOptions.Builder().tapAction(ForegroundServiceNotificationOptions.TapAction.DO_NOTHING).build()).build();
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; otherwise createFromParcel would start reading at the
        // end of what was written.
        parcel.setDataPosition(0);
        LocationRequest copy = LocationRequest.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy has been built from it.
        parcel.recycle();
        assertEquals(request, copy);
        // Equal objects must also hash the same, or a copy from the Intent would behave
        // differently as a map key or set member.
        assertEquals(request.hashCode(), copy.hashCode());
        assertEquals(ForegroundServiceNotificationOptions.TapAction.DO_NOTHING, copy.getForegroundServiceNotificationOptions().getTapAction());
    }

    @Test
    public void optionsWithoutBeaconFiltersMapAndCopy() {
        AssetTrackingOptions options = AssetTrackingOptions.fromMap(Collections.<String, Object>singletonMap("enabled", true));
        // The key that was never given comes back from toMap as an empty list, not as a missing
        // entry.
        assertEquals(Collections.emptyList(), options.toMap().get("beaconFilters"));
        assertTrue(new AssetTrackingOptions.Builder(options).build().getBeaconFilters().isEmpty());
    }

    @Test
    public void updateCopiedToBuilderKeepsItsParameters() {
        LocationParametersUpdate update = new LocationParametersUpdate.Builder().buildingIdentifier("7")
                .updateDevicesToFollow(true).devicesToFollow(Arrays.asList("a1")).build();
        // Only routeId is set on the copy; the assertions check that building, follow flag and
        // device list carry over from the original.
        LocationParametersUpdate changed = new LocationParametersUpdate.Builder(update).routeId(3).build();
        assertEquals("7", changed.getBuildingIdentifier());
        assertTrue(changed.getUpdateDevicesToFollow());
        assertEquals(Arrays.asList("a1"), changed.getDevicesToFollow());
    }
}
