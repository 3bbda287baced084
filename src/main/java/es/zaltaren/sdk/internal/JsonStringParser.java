package es.zaltaren.sdk.internal;

import org.json.JSONException;

public interface JsonStringParser<T> extends JsonParser<T> {

    /**
     * Parses an object from a String.
     *
     * @param s The String to parse.
     * @throws JSONException if an error is found parsing the json.
     * @return The parsed object.
     */
    T parse(String s) throws JSONException;

    /**
     * Routes the JsonParser string entry point to parse, so implementers write only parse(String).
     */
    @Override
    default T parseString(String s) throws JSONException {
        return parse(s);
    }
}
