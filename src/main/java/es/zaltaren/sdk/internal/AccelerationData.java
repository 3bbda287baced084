package es.zaltaren.sdk.internal;

/**
 * One magnetic field sample, with its strength (the norm of its values).
 */
public class AccelerationData {
    public final long timestamp;
    public final float[] values;
    public final float strength;
    public int accuracy;

    public AccelerationData(long timestamp, float[] values) {
        this.timestamp = timestamp;
        this.values = values;
        double sum = 0;
        for (float v : values) sum += v * v;
        this.strength = (float) Math.sqrt(sum);
    }
}
