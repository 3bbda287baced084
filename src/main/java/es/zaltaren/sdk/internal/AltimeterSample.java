/*
 * Timestamped sample of four float readings.
 */
package es.zaltaren.sdk.internal;

public class AltimeterSample {
    public final long timestamp;
    public final float first;
    public final float second;
    public final float third;
    public final float fourth;

    /**
     * Copies values[0] through values[3]; an array shorter than four elements throws
     * ArrayIndexOutOfBoundsException, and extra elements are ignored.
     */
    public AltimeterSample(long timestamp, float[] values) {
        this.timestamp = timestamp;
        this.first = values[0];
        this.second = values[1];
        this.third = values[2];
        this.fourth = values[3];
    }

    @Override
    public String toString() {
        return "";
    }
}
