/*
 * Wraps a LocalBroadcastManager to send the SDK's internal intents within the app process.
 * Location request changes and the result of applying them pass between the location manager and
 * the positioning service, and debug data about indoor/outdoor detection and engine messages goes
 * out under the companion's actions.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.v1.messages.Messages

/** The SDK's internal local broadcasts: between the location manager and the positioning service, and debug info. */
class InternalBroadcaster(context: Context) {
    /**
     * Local broadcasts reach only receivers registered in this app's process, not other apps.
     */
    val broadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    fun send(intent: Intent) = broadcastManager.sendBroadcast(intent)

    /** Hands a changed location request to the running positioning service. */
    fun updateSharedLocationRequestState(request: LocationRequest) =
        send(Intent("updateLocationRequestIntent").putExtra("es.zaltaren.sdk.EXTRA_LOCATION_REQUEST", request))

    /**
     * Success and failure share one action. Receivers read EXTRA_UPDATE_RESULT and match
     * EXTRA_UPDATE_IDENTIFIER to the update they requested.
     */
    fun notifyAppliedLocationUpdate(routeId: Int) = send(parameterUpdate(routeId, true))

    /**
     * The error extra is added only on failure, so receivers should read it only when the result
     * is false.
     */
    fun notifyErrorOnLocationUpdate(routeId: Int, error: Error) =
        send(parameterUpdate(routeId, false).putExtra("es.zaltaren.sdk.internal.EXTRA_UPDATE_ERROR", error))

    fun notifyIndoorOutdoorInfo(environment: String, samples: Int, average: Float) =
        send(Intent(ACTION_INDOOR_OUTDOOR).putExtra("environment", environment).putExtra("samples", samples).putExtra("average", average))

    /**
     * The message goes as its protobuf byte form, so a receiver rebuilds it with
     * Messages.ZaltarenMessage.parseFrom.
     */
    fun notifyMessageInfo(message: Messages.ZaltarenMessage) =
        send(Intent(ACTION_MESSAGE_INFO).putExtra("message", message.toByteArray()))

    /**
     * Shared builder of the parameter update intent, so both outcomes carry the same action and
     * extra keys.
     */
    private fun parameterUpdate(routeId: Int, success: Boolean) =
        Intent("es.zaltaren.sdk.internal.ACTION_INTERNAL_LOCATION_PARAMETER_UPDATE")
            .putExtra("es.zaltaren.sdk.internal.EXTRA_UPDATE_RESULT", success)
            .putExtra("es.zaltaren.sdk.internal.EXTRA_UPDATE_IDENTIFIER", routeId)

    /**
     * Debug action names for receivers that register for indoor/outdoor info and engine message
     * info.
     */
    companion object {
        const val ACTION_INDOOR_OUTDOOR = "es.zaltaren.sdk.internal.debug.ACTION_INDOOR_OUTDOOR_INFO"
        const val ACTION_MESSAGE_INFO = "es.zaltaren.sdk.internal.debug.ACTION_MESSAGE_INFO"
    }
}
