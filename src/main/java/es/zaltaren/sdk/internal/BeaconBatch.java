/*
 * Pairs a timestamp with a collection of beacons; both final fields are set once by the
 * constructor and never reassigned.
 */
package es.zaltaren.sdk.internal;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;

public class BeaconBatch {

    public final long timestamp;
    public final Collection<Beacon> beacons;

    public BeaconBatch(long timestamp, Collection<Beacon> beacons) {
        this.timestamp = timestamp;
        this.beacons = beacons;
    }

    @Override
    public String toString() {
        return "";
    }
}
