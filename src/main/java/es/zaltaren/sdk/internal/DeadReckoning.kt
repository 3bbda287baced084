/*
 * The accelerometer feeds the pedometer, while a main-thread tick re-posts itself every
 * locationRequest.interval ms whether or not it broadcasts. A tick broadcasts only after
 * serverLocation is set and while the pedometer's dead reckoning is on. It keeps the server pose's
 * building, floor, provider, accuracy, quality and bearings, but uses the pedometer's x and y and
 * the current time. The dispatcher's locationRequest and coordinateConverter must be non-null
 * while ticks run.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.v1.nat.NativePedometer

/**
 * Dead reckoning between the engine's poses: the [pedometer] moves the last pose of the engine ([serverLocation])
 * one step at a time, and the moved pose is broadcast by the [dispatcher] at the request's interval.
 */
class DeadReckoning(private val dispatcher: ServerDispatcher) : SensorEventListener {
    @JvmField
    var running = false
    var pedometer: NativePedometer? = null
    lateinit var serverLocation: Location
    private val handler = Handler(Looper.getMainLooper())
    /**
     * AppComponents.context must be set before construction.
     */
    private val sensors = AppComponents.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val tick: Runnable = object : Runnable {
        override fun run() {
            val pedometer = pedometer
            // The isInitialized check keeps a tick from throwing before the first server pose
            // arrives.
            if (pedometer != null && pedometer.deadReckoning && ::serverLocation.isInitialized) {
                val server = serverLocation
                val cartesian = CartesianCoordinate(pedometer.x.toDouble(), pedometer.y.toDouble())
                val point = Point(server.buildingIdentifier, server.floorIdentifier,
                    dispatcher.coordinateConverter!!.toCoordinate(cartesian), cartesian)
                dispatcher.broadcastLocation(Location.Builder(System.currentTimeMillis(), server.provider, point, server.accuracy)
                    .quality(server.quality)
                    .cartesianBearing(server.cartesianBearing, server.bearing)
                    .build())
            }
            handler.postDelayed(this, dispatcher.locationRequest!!.interval)
        }
    }

    @Synchronized
    fun start() {
        // The pedometer is created once and kept across stop and start.
        if (pedometer == null) pedometer = NativePedometer()
        // Unregistering the listener and removing the tick first lets start run twice without
        // doubled sensor callbacks or two tick chains.
        sensors.unregisterListener(this)
        sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
        handler.removeCallbacks(tick)
        handler.post(tick)
        running = true
    }

    @Synchronized
    fun stop() {
        sensors.unregisterListener(this)
        handler.removeCallbacks(tick)
        pedometer?.stopDeadReckoning()
        running = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Uses wall-clock time, not the event's timestamp.
        pedometer?.onAccelerometer(System.currentTimeMillis(), event.values[0], event.values[1], event.values[2])
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
