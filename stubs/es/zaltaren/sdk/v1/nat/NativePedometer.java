package es.zaltaren.sdk.v1.nat;

/**
 * Stand-in for the native pedometer of the Zaltaren positioning engine (a JNI library in the original).
 * Counts steps with a peak detector on the accelerometer's magnitude: a step is a rise above {@link #PEAK} after a
 * fall below {@link #VALLEY}, at most one each {@link #MIN_STEP_MS}. While dead reckoning runs, each step moves the
 * last pose that the engine gave ({@link #setServerPose}) one {@link #STEP_LENGTH} along its yaw.
 */
public class NativePedometer {
    static final float PEAK = 11.0f, VALLEY = 9.0f, STEP_LENGTH = 0.7f; // m/s², m/s², m
    static final long MIN_STEP_MS = 250;

    public int steps;
    public float x, y, yaw;
    public boolean deadReckoning;
    private boolean armed = true;
    private long lastStep = Long.MIN_VALUE / 2;

    public void setServerPose(float x, float y, float yaw) {
        this.x = x;
        this.y = y;
        this.yaw = yaw;
        deadReckoning = true;
    }

    public void stopDeadReckoning() {
        deadReckoning = false;
    }

    /** One accelerometer sample (m/s²); true when it ends a step. */
    public boolean onAccelerometer(long timestampMs, float ax, float ay, float az) {
        double magnitude = Math.sqrt(ax * ax + ay * ay + az * az);
        if (magnitude < VALLEY) armed = true;
        if (!armed || magnitude < PEAK || timestampMs - lastStep < MIN_STEP_MS) return false;
        armed = false;
        lastStep = timestampMs;
        steps++;
        if (deadReckoning) {
            x += STEP_LENGTH * (float) Math.cos(yaw);
            y += STEP_LENGTH * (float) Math.sin(yaw);
        }
        return true;
    }
}
