/*
 * Builds the occurrence JSON and POSTs it through the data manager's HttpRequester; a
 * JsonResponseHandler, given a RequestProcessor that holds EventOccurrenceParser, passes the reply
 * to the handler. A JSONException while building the body reaches handler.onFailure, and no
 * request is sent.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.utils.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that the device has seen an event; the handler gets the occurrence that the server created.
 */
public class CreateOccurrence implements Runnable {
    public final DataManager context;
    public final EventOccurrence occurrence;
    public final Handler<EventOccurrence> handler;

    public CreateOccurrence(DataManager context, EventOccurrence occurrence, Handler<EventOccurrence> handler) {
        this.context = context;
        this.occurrence = occurrence;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpRequester client = context.remoteDataFetcher.endpoint;
        try {
            // The body nests event_id and encoded_macaddr under occurrence, taking them from the
            // given occurrence's event and phone ids.
            JSONObject object = new JSONObject().put("event_id", occurrence.getEventId()).put("encoded_macaddr", occurrence.getPhoneId());
            String body = new JSONObject().put("occurrence", object).toString();
            RequestProcessor<EventOccurrence> request = new RequestProcessor<>(client, ApiEndpoints.OCCURRENCES,
                    new GeofenceEventOccurrence.EventOccurrenceParser());
            // The event id, as a string, is the only argument to buildUrl, and the body is also
            // handed to the response handler.
            client.sendJson("POST", request.config.buildUrl(String.valueOf(occurrence.getEventId())), body,
                    new JsonResponseHandler(request, handler, body));
        } catch (JSONException e) {
            handler.onFailure(ErrorMapper.fromException(e));
        }
    }
}
