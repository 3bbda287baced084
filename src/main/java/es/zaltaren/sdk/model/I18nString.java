/*
 * Stores one text per language code in a map copied from a builder. A display value is picked by
 * falling back from the device language to the wildcard entry and then to any entry. The object
 * round-trips through a Parcel as that map.
 */
package es.zaltaren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A text in several languages, keyed by language code. */
public final class I18nString implements Parcelable {
    /**
     * Built from an empty builder, so defaultValue returns "" for it.
     */
    public static final I18nString EMPTY = new Builder().build();
    public static final String ANY_LANGUAGE = "*";

    public final HashMap<String, String> values;

    public I18nString(Builder builder) {
        // Copies the builder's map, so later puts on the same builder don't change strings already
        // built.
        values = new HashMap<>(builder.values);
    }

    /** @return the text in the device language, else in any language, else "". */
    public String defaultValue() {
        String value = values.get(Locale.getDefault().getLanguage());
        if (value == null) value = values.get(ANY_LANGUAGE);
        // When neither the device language nor "*" has an entry, the entry the HashMap iterates
        // first is used, so with several languages the choice is not tied to insertion order.
        if (value == null && !values.isEmpty()) value = values.values().iterator().next();
        return value == null ? "" : value;
    }

    public Map<String, Object> toMap() {
        return new HashMap<String, Object>(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof I18nString && values.equals(((I18nString) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static final class Builder {
        public final Map<String, String> values = new HashMap<>();

        public Builder put(String language, String value) {
            values.put(language, value);
            return this;
        }

        public Builder put(Locale locale, String value) {
            // Locale.getLanguage gives the same kind of code that defaultValue looks up, e.g. "es"
            // for a Spanish locale.
            return put(locale.getLanguage(), value);
        }

        public Builder anyLanguage(String value) {
            return put(ANY_LANGUAGE, value);
        }

        public I18nString build() {
            return new I18nString(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(values);
    }

    @SuppressWarnings("unchecked")
    public I18nString(Parcel in) {
        values = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<I18nString> CREATOR = new Creator<I18nString>() {
        @Override
        public I18nString createFromParcel(Parcel in) {
            return new I18nString(in);
        }

        @Override
        public I18nString[] newArray(int size) {
            return new I18nString[size];
        }
    };
}
