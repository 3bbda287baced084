package es.zaltaren.sdk.internal;

/**
 * One beacon heard: its major and minor.
 */
public class BeaconSample {
    public final long timestamp;
    public final int major;
    public final int minor;

    public BeaconSample(long timestamp, int major, int minor) {
        this.timestamp = timestamp;
        this.major = major;
        this.minor = minor;
    }
}
