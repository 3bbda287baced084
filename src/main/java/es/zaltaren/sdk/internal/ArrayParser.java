package es.zaltaren.sdk.internal;

import org.json.JSONArray;
import org.json.JSONException;

public interface ArrayParser<T> extends ResponseParser<T> {

    @Override
    default T parse(String data) throws JSONException {

        // Null or empty input gives null without parsing, so callers get null here rather than a
        // JSONException.
        if (data == null || data.isEmpty()) {
            return null;
        }

        JSONArray jArray = new JSONArray(data);
        return parseArray(jArray);
    }

    /**
     * Returns a type parsed, if the JSONArray was correct, null otherwise
     *
     * @param jArray model to be parsed, in the form of a JSONArray
     * @return type parsed if success, null otherwise
     * @throws JSONException if the array is not well formated
     */
    T parseArray(JSONArray jArray) throws JSONException;
}
