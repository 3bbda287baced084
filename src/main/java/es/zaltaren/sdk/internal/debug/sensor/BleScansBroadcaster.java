/*
 * Turns an AltBeacon Beacon detection into a BeaconScan parcelable stamped with the given time. It
 * also supplies the intent action and extra names that the ScansBroadcaster base asks for.
 */
package es.zaltaren.sdk.internal.debug.sensor;

import android.os.Parcelable;

import es.zaltaren.sdk.internal.InternalBroadcaster;
import es.zaltaren.sdk.internal.ScansBroadcaster;

import org.altbeacon.beacon.Beacon;

public class BleScansBroadcaster extends ScansBroadcaster {

    public BleScansBroadcaster(InternalBroadcaster broadcaster) {
        super(broadcaster);
    }

    public static final String INTENT_ACTION = "es.zaltaren.sdk.internal.debug.sensor.ACTION_SCANNED_BEACONS";
    public static final String INTENT_EXTRA = "es.zaltaren.sdk.internal.debug.sensor.EXTRA_SCANNED_BEACONS";

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public String getIntentExtra() {
        return INTENT_EXTRA;
    }

    @Override
    public Parcelable createParcelable(long timestamp, Object detected) {
        // The detected object must be a Beacon, or the cast throws ClassCastException.
        Beacon beacon = (Beacon) detected;

        // id1 becomes the UUID string and id2/id3 become major/minor. The type code is turned into
        // a string, and battery level is the first extra data field read as a Long, or -1 when
        // there are no extra fields.
        return BeaconScan.create(
            timestamp,
            beacon.getId1().toString(),
            beacon.getId2().toInt(),
            beacon.getId3().toInt(),
            beacon.getRssi(),
            beacon.getTxPower(),
            String.valueOf(beacon.getBeaconTypeCode()),
            beacon.getDistance(),
            beacon.getExtraDataFields().isEmpty() ? -1 : ((Long) beacon.getExtraDataFields().get(0)).intValue());
    }
}
