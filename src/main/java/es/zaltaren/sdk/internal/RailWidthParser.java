package es.zaltaren.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a building's rail width: {@code {"rail_width": 1.5}}. */
public final class RailWidthParser implements JsonParser<Float> {
    @Override
    public Float parse(JSONObject json) throws JSONException {
        return (float) json.getDouble("rail_width");
    }
}
