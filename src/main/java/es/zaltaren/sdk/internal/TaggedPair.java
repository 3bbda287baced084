/*
 * Pairs a CalibrationStorage with a Label under a constant tag, and both fields stay reassignable.
 */
package es.zaltaren.sdk.internal;

public class TaggedPair {
    public final String tag = "i";
    public CalibrationStorage first;
    public Label second;

    public TaggedPair(CalibrationStorage first, Label second) {
        this.first = first;
        this.second = second;
    }
}
