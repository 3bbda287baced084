package es.zaltaren.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an SDK model from a JSON object; an implementation overrides {@link #parse(JSONObject)} or,
 * as {@link JsonStringParser} does, the String form.
 *
 * @param <T> SDK model type
 */
public interface JsonParser<T> extends ResponseParser<T> {
    /**
     * Each default calls the other, so an implementation that overrides neither recurses until
     * StackOverflowError.
     */
    default T parse(JSONObject json) throws JSONException {
        return parseString(json.toString());
    }

    default T parseString(String json) throws JSONException {
        return parse(new JSONObject(json));
    }

    @Override
    default T parse(String json) throws JSONException {
        return parseString(json);
    }
}
