/*
 * Two movement modes, on foot and by car.
 */
package es.zaltaren.sdk.internal;

public interface MotionModes {
    enum MotionMode {
        BY_FOOT,
        BY_CAR,
    }
}
