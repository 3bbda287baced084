/*
 * Registers itself at game rate for each of the three sensors that SensorSet found, and turns
 * every event into a sample stamped with wall-clock milliseconds. Samples go to the listeners of
 * SensorDataHolder.INSTANCE under the holder's lock, and the latest magnetic sample is also kept
 * in the holder's accelerationData. prepare and release only call start and stop, clear resets the
 * holder, and state records which of start or stop ran last.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Reads the accelerometer, magnetometer and gyroscope and hands their samples to the listeners of
 * {@link SensorDataHolder}.
 */
public class AccelerometerSource implements SensorEventListener {

    public enum State { STOPPED, STARTED }

    public State state = State.STOPPED;
    public final SensorSet sensors;
    /**
     * Wall-clock time minus time since boot, taken once at construction; adding it to an event's
     * boot-based time gives epoch milliseconds.
     */
    public final long bootTimeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    public AccelerometerSource(Context context) {
        this.sensors = new SensorSet(context);
    }

    public void start() {
        for (Sensor sensor : new Sensor[]{sensors.accelerometer, sensors.magnetometer, sensors.gyroscope}) {
            if (sensor != null) sensors.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        state = State.STARTED;
    }

    public void stop() {
        // One call removes the registrations of all three sensors.
        sensors.sensorManager.unregisterListener(this);
        state = State.STOPPED;
    }

    public void prepare() {
        start();
    }

    public void release() {
        stop();
    }

    public void clear() {
        SensorDataHolder.INSTANCE.reset();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // SensorEvent.timestamp is in nanoseconds, so 5,000,000,000 ns becomes 5000 ms, to which
        // the offset is added.
        long time = bootTimeOffset + event.timestamp / 1000000;
        // Copied because the sample outlives this callback and the framework may reuse the event.
        float[] values = event.values.clone();
        SensorDataHolder holder = SensorDataHolder.INSTANCE;
        synchronized (holder) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    AccelerometerData acceleration = new AccelerometerData(time, values, event.accuracy);
                    for (SensorDataHolder.SensorDataListener l : holder.listeners) l.onAccelerometer(acceleration);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    holder.accelerationData = new AccelerationData(time, values);
                    holder.accelerationData.accuracy = event.accuracy;
                    for (SensorDataHolder.SensorDataListener l : holder.listeners) l.onAcceleration(holder.accelerationData);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    AffineTransform rotation = new AffineTransform(time, values, 1f, event.accuracy);
                    for (SensorDataHolder.SensorDataListener l : holder.listeners) l.onAffineTransform(rotation);
                    break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
