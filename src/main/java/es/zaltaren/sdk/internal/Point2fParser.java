/*
 * Turns a JSON object with numeric "x" and "y" fields into a Point2f. A missing or non-numeric
 * field throws JSONException.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.v1.Point2f;

import org.json.JSONException;
import org.json.JSONObject;

public final class Point2fParser implements JsonParser {
    @Override
    public Object parse(JSONObject json) throws JSONException {
        return new Point2f(json.getDouble("x"), json.getDouble("y"));
    }
}
