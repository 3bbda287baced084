/*
 * Gets the sensor manager and its default rotation vector sensor, and keeps the registered
 * listener so it can be unregistered.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

internal class RotationSensorHelper(private val context: Context) {

    val sensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * getDefaultSensor returns null when the device has no such sensor.
     */
    val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    var listener : RotationVectorListener? = null

    /**
     * With no listener it does nothing; afterwards listener is always null.
     */
    fun stopListening() {
        listener?.let {
            sensorManager.unregisterListener(it)
            listener = null
        }
    }
}
