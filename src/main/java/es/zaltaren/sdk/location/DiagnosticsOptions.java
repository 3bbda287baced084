/*
 * Options holding one optional flag that says whether diagnostics data is uploaded. The flag is
 * null until set. Values are built via Builder, carried through a Parcel, or converted to and from
 * a map, with fromMap relying wholly on FromMapConverter.
 */
package es.zaltaren.sdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.internal.FromMap;
import es.zaltaren.sdk.model.internal.FromMapConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DiagnosticsOptions implements Parcelable, MapperInterface {

    @FromMap
    private Boolean uploadDiagnosticsData;

    public static final Parcelable.Creator<DiagnosticsOptions> CREATOR = new Parcelable.Creator<DiagnosticsOptions>() {
        @Override
        public DiagnosticsOptions createFromParcel(Parcel source) {
            return new DiagnosticsOptions(source);
        }

        @Override
        public DiagnosticsOptions[] newArray(int size) {
            return new DiagnosticsOptions[size];
        }
    };

    /**
     * readValue keeps null apart from false, so an unset flag stays unset after parceling.
     */
    public DiagnosticsOptions(Parcel in) {
        this.uploadDiagnosticsData = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Copies the builder's flag, which is null unless uploadDiagnosticsData was called.
     */
    public DiagnosticsOptions(Builder builder) {
        this.uploadDiagnosticsData = Builder.getUploadDiagnosticsData(builder);
    }

    public DiagnosticsOptions() {

    }

    public Boolean isUploadDiagnosticsData() {
        return uploadDiagnosticsData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.uploadDiagnosticsData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The whole conversion is left to FromMapConverter. Its declared IllegalArgumentException
     * reaches the caller unchanged.
     */
    public static DiagnosticsOptions fromMap(Map<String, Object> fields) throws IllegalArgumentException {
        return FromMapConverter.convert(fields, DiagnosticsOptions.class);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        // An unset flag is written as a null value under the key, not left out.
        result.put("uploadDiagnosticsData", this.isUploadDiagnosticsData());

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiagnosticsOptions that = (DiagnosticsOptions) o;
        return uploadDiagnosticsData == that.uploadDiagnosticsData;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uploadDiagnosticsData);
    }

    public static class Builder {
        public Boolean uploadDiagnosticsData;

        public Builder() {

        }

        /**
         * Starts from an existing options object, so one can change the flag and build a new one.
         */
        public Builder(DiagnosticsOptions options) {
            this.uploadDiagnosticsData = DiagnosticsOptions.getUploadDiagnosticsData(options);
        }

        /**
         * Setting a primitive here means the built options always hold a non-null flag.
         */
        public Builder uploadDiagnosticsData(boolean uploadDiagnosticsData) {
            this.uploadDiagnosticsData = uploadDiagnosticsData;
            return this;
        }

        public DiagnosticsOptions build() {
            return new DiagnosticsOptions(this);
        }

        public static Boolean getUploadDiagnosticsData(Builder builder) {
            return builder.uploadDiagnosticsData;
        }
    }

    public static Boolean getUploadDiagnosticsData(DiagnosticsOptions options) {
        return options.uploadDiagnosticsData;
    }
}
