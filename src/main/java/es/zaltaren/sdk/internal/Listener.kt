package es.zaltaren.sdk.internal

import es.zaltaren.sdk.v1.messages.Messages
import es.zaltaren.sdk.v1.messages.Responses

/** Records the messages that the positioning engine gets and its responses. */
interface Listener {
    fun writeRequest(message: Messages.ZaltarenMessage)

    fun writeResponse(response: Responses.Response)
}
