/*
 * Builds GraphData by passing the whole JSON string to its constructor.
 */
package es.zaltaren.sdk.internal;

import org.json.JSONException;

public class StringJsonParser implements JsonStringParser<GraphData> {
    @Override
    public GraphData parse(String json) throws JSONException {
        return new GraphData(json);
    }
}
