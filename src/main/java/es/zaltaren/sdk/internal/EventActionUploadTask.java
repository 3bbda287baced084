/*
 * Reports a user's action on a geofencing event occurrence to the API as a PUT request, run as a
 * task. The action's ordinal picks either the click or the conversion endpoint and its matching
 * JSON body, and the occurrence id fills the URL. The response goes through an update callback to
 * the given handler. That handler also receives any failure to build the JSON.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.geofencing.EventAction;
import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.utils.Handler;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventActionUploadTask implements Runnable {
    public final EventAction action;
    public final DataManager context;
    public final Handler handler;
    public final EventOccurrence occurrence;

    public EventActionUploadTask(DataManager context, EventOccurrence occurrence, EventAction action, Handler handler) {
        this.context = context;
        this.occurrence = occurrence;
        this.action = action;
        this.handler = handler;
    }

    @Override
    public void run() {
        RemoteDataFetcher repository = this.context.remoteDataFetcher;
        try {
            int ordinal = action.ordinal();
            ApiEndpoints.Endpoint endpoint;
            String body;
            // The first action kind reports a click, every other one a conversion
            if (ordinal != 0) {
                endpoint = ApiEndpoints.OCCURRENCE_CONVERTED;
                JSONObject object = new JSONObject();
                object.put("encoded_macaddr", occurrence.getPhoneId());
                Date whenConverted = occurrence.getWhenConverted();
                // A missing conversion time is passed as null, and org.json's put then drops the
                // key instead of writing a date.
                object.put("conversion_at", whenConverted != null ? DateFormats.API_DATE_FORMAT.format(whenConverted) : null);
                // The fields are wrapped under one key, as
                // {"occurrence":{"encoded_macaddr":…,"conversion_at":…}}.
                body = new JSONObject().put("occurrence", object).toString();
            } else {
                endpoint = ApiEndpoints.OCCURRENCE_CLICKED;
                JSONObject object = new JSONObject();
                object.put("encoded_macaddr", occurrence.getPhoneId());
                Date whenClicked = occurrence.getWhenClicked();
                object.put("clicked_at", whenClicked != null ? DateFormats.API_DATE_FORMAT.format(whenClicked) : null);
                body = new JSONObject().put("occurrence", object).toString();
            }
            HttpRequester client;
            // The repository's endpoint also serves as the HTTP client. The request gets a null
            // parser and is used here only for its URL config.
            RequestProcessor request = new RequestProcessor<>(client = repository.endpoint, endpoint, null);
            // The occurrence id is the only path argument, so id 42 reaches buildUrl as "42".
            String[] pathArgs = {String.valueOf(occurrence.getId())};
            EventOccurrenceUpdateCallback callback = new EventOccurrenceUpdateCallback(repository, handler, occurrence);
            client.sendJson("PUT", request.config.buildUrl(pathArgs), body, new JsonResponseHandler(request, callback, body));
            IoScope.logEvent("uploadEventAction: " + action.name(), "time_measurement");
        } catch (JSONException e) {
            // A JSON error is mapped and reported, so no request is sent.
            handler.onFailure(ErrorMapper.fromException(e));
        }
    }
}
