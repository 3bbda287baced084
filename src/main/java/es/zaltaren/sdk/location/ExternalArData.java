package es.zaltaren.sdk.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around a single JSON string, built via Builder. The string is only stored,
 * parceled and printed here, never parsed.
 */
public class ExternalArData implements Parcelable {

    public static final Parcelable.Creator<ExternalArData> CREATOR = new Parcelable.Creator<ExternalArData>() {
        @Override
        public ExternalArData createFromParcel(Parcel source) {
            return new ExternalArData(source);
        }

        @Override
        public ExternalArData[] newArray(int size) {
            return new ExternalArData[size];
        }
    };

    public final String rawJsonString;

    public ExternalArData(Parcel in) {
        this.rawJsonString = in.readString();
    }

    /**
     * The string is null when the builder's rawJsonString was never set.
     */
    public ExternalArData(Builder builder) {
        this.rawJsonString = Builder.getRawJsonString(builder);
    }

    public String getRawJsonString() {
        return rawJsonString;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rawJsonString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ExternalArData{" +
            "rawJsonString='" + rawJsonString + '\'' +
            '}';
    }

    @Override
    public int hashCode() {
        // A null string hashes to 0.
        return rawJsonString != null ? rawJsonString.hashCode() : 0;
    }

    public static class Builder {
        public String rawJsonString;

        /**
         * The text is stored as given, with no JSON validation.
         */
        public Builder rawJsonString(String rawJsonString) {
            this.rawJsonString = rawJsonString;
            return this;
        }

        public ExternalArData build() {
            return new ExternalArData(this);
        }

        public static String getRawJsonString(Builder builder) {
            return builder.rawJsonString;
        }
    }
}
