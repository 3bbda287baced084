package es.zaltaren.sdk.internal;

import org.json.JSONException;

public class StringJsonParser implements JsonStringParser {
    @Override
    public Object parse(String json) throws JSONException {
        return new GraphData(json);
    }
}
