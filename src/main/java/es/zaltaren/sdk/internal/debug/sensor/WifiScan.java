/*
 * Parcelable record of one Wi-Fi access point sighting: timestamp, SSID, BSSID and signal level.
 */
package es.zaltaren.sdk.internal.debug.sensor;

import android.os.Parcelable;

import es.zaltaren.sdk.internal.ParcelItem;

public abstract class WifiScan implements  Parcelable {

    public static WifiScan create(long timestamp, String ssid, String bssid, int level) {
        return new ParcelItem(timestamp, ssid, bssid, level);
    }

    public abstract long getTimestamp();
    public abstract String getSsid();
    public abstract String getBssid();
    public abstract int getLevel();

    public long getId(){
        // Removing the colons leaves the BSSID as hex digits, which are parsed base 16. For
        // example, "00:00:00:00:01:0a" becomes "00000000010a", which is 266.
        return Long.parseLong(getBssid().replace(":",""),16);
    }
}
