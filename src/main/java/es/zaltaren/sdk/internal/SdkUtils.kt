package es.zaltaren.sdk.internal

import android.content.Context
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.v1.messages.Messages
import java.util.Date

internal object SdkUtils {

    /** Positioning runs without a battery saver: nothing to start or stop. */
    @JvmStatic
    fun createDefaultSensorSource(): LocationSource = NullComponent()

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
