package es.zaltaren.sdk.internal

import es.zaltaren.sdk.v1.messages.Messages
import es.zaltaren.sdk.v1.messages.Responses

/** Receives the messages sent to the positioning engine's servers and their responses. */
interface ServerMessageListener {
    fun handleMessage(message: Messages.ZaltarenMessage)

    fun handleResponse(mResponse: Responses.Response)
}
