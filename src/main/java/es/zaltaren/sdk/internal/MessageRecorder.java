package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.v1.messages.Messages;
import es.zaltaren.sdk.v1.messages.Responses;

/**
 * Records the messages sent to the positioning engine and its responses.
 */
public interface MessageRecorder {

    /**
     * Called per message sent; writeResponse is called per response received.
     */
    void writeRequest(Messages.ZaltarenMessage message);

    void writeResponse(Responses.Response response);
}
