/*
 * Adapts a server call whose response body is not needed to a handler of event occurrences. On
 * success the response is dropped and the occurrence given at construction is handed on instead;
 * failures reach the handler unchanged.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.utils.Handler;

/**
 * Hands the occurrence whose action the server has stored on to the handler.
 */
public class EventOccurrenceUpdateCallback implements Handler<Object> {
    public final Handler<EventOccurrence> handler;
    public final EventOccurrence occurrence;

    public EventOccurrenceUpdateCallback(RemoteDataFetcher repository, Handler<EventOccurrence> handler, EventOccurrence occurrence) {
        this.handler = handler;
        this.occurrence = occurrence;
    }

    @Override
    public void onSuccess(Object response) {
        handler.onSuccess(occurrence);
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        handler.onFailure(error);
    }
}
