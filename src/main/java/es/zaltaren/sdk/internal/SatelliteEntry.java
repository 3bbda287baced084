package es.zaltaren.sdk.internal;

import java.io.Serializable;

/**
 * One GPS satellite as seen at a time: its signal-to-noise ratio, position in the sky and use.
 */
public class SatelliteEntry implements Serializable {
    public final long timestamp;
    public final float snr, azimuth, elevation;
    public final int prn;
    public final boolean hasAlmanac, hasEphemeris, usedInFix;

    /**
     * Serializable so that Parcel.writeList in SatelliteSnapshot can write entries; every field is
     * set only here.
     */
    public SatelliteEntry(long timestamp, float snr, float azimuth, float elevation, int prn,
                      boolean hasAlmanac, boolean hasEphemeris, boolean usedInFix) {
        this.timestamp = timestamp;
        this.snr = snr;
        this.azimuth = azimuth;
        this.elevation = elevation;
        this.prn = prn;
        this.hasAlmanac = hasAlmanac;
        this.hasEphemeris = hasEphemeris;
        this.usedInFix = usedInFix;
    }
}
