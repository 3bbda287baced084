package es.zaltaren.sdk.internal

import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.v1.messages.Messages
import es.zaltaren.sdk.v1.messages.Responses
import java.util.Date

/** The diagnostics when their upload is off: nothing is recorded. */
internal class DisabledLogUploader : LogUploader() {
    override val isActive = false

    override fun startLocation(locationRequest: LocationRequest, timestamp: Long, acquisitionId: String, updateInterval: Date) = Unit
    override fun handleMessage(message: Messages.ZaltarenMessage) = Unit
    override fun writeRequest(message: Messages.ZaltarenMessage) = Unit
    override fun writeResponse(response: Responses.Response) = Unit
}
