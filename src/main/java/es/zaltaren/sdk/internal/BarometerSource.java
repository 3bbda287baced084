package es.zaltaren.sdk.internal;

/**
 * The barometer of a positioning session, handed to its {@link MotionDetector}.
 */
public class BarometerSource {
}
