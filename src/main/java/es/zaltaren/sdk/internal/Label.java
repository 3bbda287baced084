package es.zaltaren.sdk.internal;

/** The label of the calibration recordings. */
public class Label {
}
