/*
 * Sorts beacons by descending RSSI.
 */
package es.zaltaren.sdk.internal;

import java.util.Comparator;

import org.altbeacon.beacon.Beacon;

/**
 * Orders beacons strongest signal first.
 */
public class BeaconComparator implements Comparator<Beacon> {

    @Override
    public int compare(Beacon lhs, Beacon rhs) {
        // The arguments are swapped, so a beacon at -60 dBm sorts before one at -80 dBm.
        return Integer.compare(rhs.getRssi(), lhs.getRssi());
    }
}
