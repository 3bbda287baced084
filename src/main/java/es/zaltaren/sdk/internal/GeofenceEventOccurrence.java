/*
 * Parses a JSON string into an EventOccurrence, filling id, event id, optional click and
 * conversion dates and phoneId.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.geofencing.EventOccurrence;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceEventOccurrence extends EventOccurrence {

    public GeofenceEventOccurrence() {}

    public static final class EventOccurrenceParser implements ResponseParser<EventOccurrence> {

        @Override
        public EventOccurrence parse(String data) throws JSONException {

            // A null or malformed string throws JSONException out of parse; a missing id or
            // event_id becomes 0 through optInt.
            JSONObject jObj = new JSONObject(data);

            EventOccurrence eventOccurrence = new GeofenceEventOccurrence();
            eventOccurrence.setId(jObj.optInt("id"));
            eventOccurrence.setEventId(jObj.optInt("event_id"));

            // A JSON null or absent clicked_at becomes an empty string, which skips date parsing
            // and leaves the date null.
            String clickedAt = jObj.isNull("clicked_at") ? "" :
                    jObj.optString("clicked_at", "");
            Date clickedAtDate = null;
            if (clickedAt != null && !clickedAt.isEmpty()) {
                try {
                    // Any exception from parsing, such as an unexpected format, is swallowed, so
                    // one bad date does not fail the whole occurrence.
                    clickedAtDate = DateFormats.DATE_FORMAT.parse(clickedAt);
                } catch (Exception e) {
                    clickedAtDate = null;
                }
            }
            eventOccurrence.setWhenClicked(clickedAtDate);

            String convertedAt = jObj.isNull("converted_at") ? "" :
                    jObj.optString("converted_at", "");
            Date convertedAtDate = null;
            if (convertedAt != null && !convertedAt.isEmpty()) {
                try {
                    convertedAtDate = DateFormats.DATE_FORMAT.parse(convertedAt);
                } catch (Exception e) {
                    // an unreadable date leaves it unset
                }
            }
            eventOccurrence.setWhenConverted(convertedAtDate);

            // Read as a long from encoded_macaddr; it is 0 when absent or not numeric.
            eventOccurrence.phoneId = jObj.optLong("encoded_macaddr");

            return eventOccurrence;
        }
    }
}
