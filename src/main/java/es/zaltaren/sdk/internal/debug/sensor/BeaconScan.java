/*
 * Parcelable record of one beacon sighting. create returns a BeaconParcelItem holding the scan
 * values, and getId packs major and minor into a single long key.
 */
package es.zaltaren.sdk.internal.debug.sensor;

import android.os.Parcelable;

import es.zaltaren.sdk.internal.BeaconParcelItem;

public abstract class BeaconScan implements Parcelable {

    public static BeaconScan create(long timestamp, String uuid, int major, int minor, int rssi, int tx, String beaconType, double distance, int batteryLevel) {
        return new BeaconParcelItem(timestamp, uuid, major, minor, rssi, tx, beaconType, distance, batteryLevel);
    }

    public abstract long getTimestamp();

    public abstract String getUuid();

    public abstract int getMajor();

    public abstract int getMinor();

    public abstract int getRssi();

    public abstract int getTx();

    public abstract String getBeaconType();

    public abstract double getDistance();

    public abstract int getBatteryLevel();

    /**
     * Multiplying by 65536L keeps the arithmetic in long, and minor fills the low 16 bits. For
     * example, major 3 and minor 7 give 3 * 65536 + 7 = 196615.
     */
    public long getId(){
        // Combines major and minor into a single identifier
        return (getMajor()*65536L + getMinor());
    }
}
