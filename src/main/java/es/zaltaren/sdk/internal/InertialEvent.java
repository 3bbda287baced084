package es.zaltaren.sdk.internal;

/**
 * A pose of the device's inertial (AR) tracking: position in metres and rotation about the vertical axis.
 */
public class InertialEvent {
    public float x;
    public float y;
    public float z;
    public float rotationY;
    public long timeStamp;
    /** Set when the event came from the app's AR data. */
    public boolean mcoreEvent;
}
