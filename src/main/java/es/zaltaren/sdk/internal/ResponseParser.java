package es.zaltaren.sdk.internal;

import org.json.JSONException;

/**
 * Parses an SDK model from the JSON text of a response.
 *
 * @param <T> SDK model type
 */
public interface ResponseParser<T> {
    /**
     * Malformed text throws JSONException, which RequestConfig maps to a failure.
     */
    T parse(String json) throws JSONException;
}
