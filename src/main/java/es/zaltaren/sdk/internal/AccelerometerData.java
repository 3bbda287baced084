/*
 * Immutable accelerometer reading built by AccelerometerSource; unlike AccelerationData, it takes
 * accuracy in its constructor and computes no strength.
 */
package es.zaltaren.sdk.internal;

/**
 * One accelerometer sample.
 */
public class AccelerometerData {
    public final long timestamp;
    public final float[] values;
    public final int accuracy;

    public AccelerometerData(long timestamp, float[] values, int accuracy) {
        this.timestamp = timestamp;
        this.values = values;
        this.accuracy = accuracy;
    }
}
