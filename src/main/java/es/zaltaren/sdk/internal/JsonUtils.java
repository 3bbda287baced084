/*
 * Converts org.json values into Java collections. toMapList and toStringList work one level deep,
 * and toPlain recurses through nested maps and lists. All three return new collections and leave
 * the input values unchanged.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversions between org.json values and plain Java collections.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * Converts an array of JSON objects into a list of maps, one a object, with their values as they are.
     */
    public static List<Map<String, Object>> toMapList(JSONArray array) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is expected to be a JSON object. Its values are copied as they are, so
            // nested objects stay JSONObject and JSON null stays JSONObject.NULL; use toPlain for
            // a deep conversion.
            JSONObject object = array.optJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.opt(key));
            }
            list.add(map);
        }
        return list;
    }

    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Non-string elements come out as their text form.
            list.add(array.optString(i));
        }
        return list;
    }

    /** Turns JSON objects and arrays, at any depth of maps and lists, into maps and lists. */
    @SuppressWarnings("unchecked")
    public static Object toPlain(Object value) {
        // A JSONObject or JSONArray is first copied shallowly into a Map or List. The branches
        // below then recurse into every value, so nested JSON at any depth is converted.
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, ((JSONObject) value).opt(key));
            }
            value = map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).opt(i));
            }
            value = list;
        }
        // Plain maps and lists from callers are also rebuilt, so JSON values inside them get
        // converted too.
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(toPlain(item));
            }
            return list;
        }
        // JSON null becomes Java null, and other scalars are returned as they are. Example:
        // {"a":[1,null]} becomes a map whose "a" is the list [1, null].
        return value == JSONObject.NULL ? null : value;
    }
}
