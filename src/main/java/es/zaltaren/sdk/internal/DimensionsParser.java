/*
 * Builds a Dimensions from the width and length keys of a JSON object.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.Dimensions;

import org.json.JSONException;
import org.json.JSONObject;

public final class DimensionsParser implements JsonParser<Dimensions> {

    @Override
    public Dimensions parse(JSONObject json) throws JSONException {
        // A null object, or a missing or non-numeric key, yields 0 for that side.
        double width = (json != null) ? json.optDouble("width", 0d) : 0d;
        double length = (json != null) ? json.optDouble("length", 0d) : 0d;
        return new Dimensions(width, length);
    }
}
