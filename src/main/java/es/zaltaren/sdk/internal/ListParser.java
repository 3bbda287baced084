package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parse a JSONArray containing a list of the type specified in {@code itemParser}
 *
 * @param <T> SDK model type
 */
public class ListParser<T> implements ArrayParser<List<T>> {
    public final JsonParser<T> itemParser;

    public ListParser(JsonParser<T> itemParser) {
        this.itemParser = itemParser;
    }

    /**
     * A null array yields an empty list. Entries that are not objects, fail to parse or parse to
     * null are skipped, so the result can be shorter than the input.
     */
    @Override
    public List<T> parseArray(JSONArray jsonArray) throws JSONException {
        List<T> list;
        if (jsonArray != null) {
            list = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    T item = itemParser.parse(jsonArray.getJSONObject(i));
                    if (item != null) {
                        list.add(item);
                    }
                } catch (JSONException e) {
                    /* ignore broken model */
                }
            }
        } else {
            list = new ArrayList<>();
        }

        return list;
    }
}
