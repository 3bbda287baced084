package es.zaltaren.sdk.internal;

/**
 * A source of the device's motion state.
 */
public interface MotionSource {
}
