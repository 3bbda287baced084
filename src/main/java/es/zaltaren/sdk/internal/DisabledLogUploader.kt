package es.zaltaren.sdk.internal

import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.v1.messages.Messages
import es.zaltaren.sdk.v1.messages.Responses
import java.util.Date

/** The diagnostics log of a session whose request doesn't upload diagnostics data: it records nothing. */
internal class DisabledLogUploader : LogUploader() {
    override fun startLocation(locationRequest: LocationRequest, timestamp: Long, acquisitionId: String?, updateInterval: Date?) {}

    override val isActive: Boolean get() = false

    override fun handleMessage(message: Messages.ZaltarenMessage) {}

    override fun writeRequest(message: Messages.ZaltarenMessage) {}

    override fun writeResponse(response: Responses.Response) {}
}
