/*
 * Turns an Android ScanResult into a WifiScan parcelable stamped with the given time. It also
 * supplies the intent action and extra names that the ScansBroadcaster base asks for, mirroring
 * the beacon broadcaster with separate names.
 */
package es.zaltaren.sdk.internal.debug.sensor;

import android.net.wifi.ScanResult;
import android.os.Parcelable;

import es.zaltaren.sdk.internal.InternalBroadcaster;
import es.zaltaren.sdk.internal.ScansBroadcaster;

public class WifiScansBroadcaster extends ScansBroadcaster {

    public WifiScansBroadcaster(InternalBroadcaster broadcaster) {
        super(broadcaster);
    }


    public static final String INTENT_ACTION = "es.zaltaren.sdk.internal.debug.sensor.ACTION_SCANNED_APS";
    public static final String INTENT_EXTRA = "es.zaltaren.sdk.internal.debug.sensor.EXTRA_SCANNED_APS";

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
        // The detected object must be a ScanResult, or the cast throws ClassCastException.
        ScanResult result = (ScanResult) detected;

        // Only SSID, BSSID and level are copied from the ScanResult; every other field of the
        // result is dropped.
        return WifiScan.create(
            timestamp,
            result.SSID,
            result.BSSID,
            result.level);
    }

}
