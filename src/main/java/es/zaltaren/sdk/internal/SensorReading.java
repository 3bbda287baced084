package es.zaltaren.sdk.internal;

/**
 * One pedometer reading: mean, balance, standard deviation, bearing, yaw and fringe flag of the step signal.
 */
public class SensorReading {
    public final long timestamp;
    public final float mean, balance, standardDeviation, bearing, yaw;
    public final boolean fringeScaler;

    public SensorReading(long timestamp, float[] values) {
        this.timestamp = timestamp;
        mean = values[0];
        balance = values[1];
        standardDeviation = values[2];
        bearing = values[3];
        yaw = values[4];
        fringeScaler = values[5] != 0;
    }
}
