/*
 * Stores one timestamped transform of six float values, with a confidence and a status, in an
 * array the object owns.
 */
package es.zaltaren.sdk.internal;

public class AffineTransform {
    public final long time;
    public final float[] matrix = new float[6];
    public float confidence;
    public int status;

    public AffineTransform(long time, float[] matrix, float confidence, int status) {
        this.time = time;
        this.confidence = confidence;
        this.status = status;
        // The copy keeps later edits to the caller's array out. A source longer than six values
        // throws IndexOutOfBoundsException, and a shorter one leaves the remaining entries at
        // zero.
        System.arraycopy(matrix, 0, this.matrix, 0, matrix.length);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("");

        return out.toString();
    }
}
