package es.zaltaren.sdk.internal

import android.content.Context
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.model.cartography.Building
import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.location.Angle
import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Coordinate
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.model.realtime.RealTimeData
import es.zaltaren.sdk.v1.messages.Messages
import java.util.Date
import kotlin.math.pow
import kotlin.math.roundToLong

internal object SdkUtils {

    /**
     * For example, 3.14159 to 2 decimals: 314.159 rounds to 314, giving 3.14. NaN makes
     * roundToLong throw.
     */
    @JvmStatic
    fun roundToDecimals(decimals: Int, value: Double): Double {
        val factor = 10.0.pow(decimals)
        return (value * factor).roundToLong() / factor
    }

    /** The positions of a realtime response as locations of the devices (indoor ones with their floor and x, y). */
    @JvmStatic
    fun toRealTimeData(building: Building, response: RealTimeResponse) = RealTimeData(building, response.positions.map {
        // Each position needs lat, lng, timestamp, accuracy and device_id; yaw defaults to 0
        // degrees.
        val coordinate = Coordinate(it.getDouble("lat"), it.getDouble("lng"))
        // An "x" key marks an indoor position, which then also needs y, building_id and level_id.
        // Without it, the point has only coordinates.
        val point = if (it.has("x")) Point(it.getString("building_id"), it.getString("level_id"), coordinate,
            CartesianCoordinate(it.getDouble("x"), it.getDouble("y"))) else Point(coordinate)
        // Accuracy is narrowed from double to float, and the provider is always "realtime".
        Location.Builder(it.getLong("timestamp"), "realtime", point, it.getDouble("accuracy").toFloat())
            .deviceId(it.getString("device_id")).bearing(Angle.fromDegrees(it.optDouble("yaw", 0.0))).build()
    })


    /** Positioning runs without a battery saver: nothing to start or stop. */
    @JvmStatic
    fun createDefaultSensorSource(): LocationSource = NoOpLocationSource()

    @JvmStatic
    fun createBuildingModelError(): Error = ErrorFactory.createLocationError(
        LocationManager.Code.BUILDING_MODEL_PROCESSING_ERROR, "The positioning model of the building could not be processed"
    )

    /**
     * The first record of a positioning session: the device, the building and the session's start, as the engine's
     * protocol holds them (it has no field for the request's other settings nor for the label).
     */
    @JvmStatic
    fun buildLocationRequestMessage(
        context: Context, request: LocationRequest, sessionStamp: Long, label: String?, startDate: Date?
    ): Messages.ZaltarenMessage = Messages.ZaltarenMessage.newBuilder()
        .setMac(DeviceUtils.getDeviceId(context))
        .setTimestamp(startDate?.time ?: sessionStamp)
        .setBuildingId(request.buildingIdentifier.toInt())
        .setTimestampSession(sessionStamp)
        .build()
}
