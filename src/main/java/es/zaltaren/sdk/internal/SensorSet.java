/*
 * Looks up, once at construction, the gyroscope, magnetometer, accelerometer, light and pressure
 * sensors from the system SensorManager. It also records whether the device declares the gyroscope
 * feature.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Holds the device sensors used for positioning.
 */
public class SensorSet {

    /**
     * Manager for the sensors.
     */
    public final SensorManager sensorManager;

    public final Sensor gyroscope, magnetometer, accelerometer, lightSensor, pressureSensor;

    public boolean hasGyroscope = false;

    public SensorEventListener listener;

    public SensorSet(Context context) {
        hasGyroscope = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of that type, so each of
        // these fields may be null and must be checked before use.
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

    }
}
