/*
 * Parses a JSON string into a list whose elements are each read by a Point2fParser, and
 * JSONException propagates to the caller.
 */
package es.zaltaren.sdk.internal;

import org.json.JSONException;

public final class JsonListParser implements ResponseParser {
    @Override
    public Object parse(String json) throws JSONException {
        return (new ListParser<>(new Point2fParser())).parse(json);
    }
}
