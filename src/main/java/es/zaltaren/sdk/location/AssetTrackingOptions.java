package es.zaltaren.sdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.internal.FromMap;
import es.zaltaren.sdk.model.internal.FromMapConverter;
import es.zaltaren.sdk.model.location.BeaconFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Asset tracking settings: an enabled flag, a scanning interval, the number of scan iterations per
 * upload and a list of beacon filters. The boxed fields are null when unset. Instances come from
 * Builder, a Parcel or fromMap, and go back out through writeToParcel and toMap. Builder validates
 * the interval and iterations as positive, and the static getters let the Builder copy constructor
 * reach the private fields.
 */
public class AssetTrackingOptions implements Parcelable, MapperInterface {

    @FromMap
    private Boolean enabled;

    @FromMap
    private Long scanningInterval;

    @FromMap
    private Integer iterationsToUpload;

    /**
     * Can be null: the no-arg constructor leaves it unset, and fromMap sets it to null when the
     * map holds a non-list value.
     */
    public List<BeaconFilter> beaconFilters;

    public static final Parcelable.Creator<AssetTrackingOptions> CREATOR = new Parcelable.Creator<AssetTrackingOptions>() {
        @Override
        public AssetTrackingOptions createFromParcel(Parcel source) {
            return new AssetTrackingOptions(source);
        }

        @Override
        public AssetTrackingOptions[] newArray(int size) {
            return new AssetTrackingOptions[size];
        }
    };

    /**
     * Fields must be read in the same order writeToParcel writes them. readValue restores a null
     * just as it was written, so unset values survive the round trip.
     */
    public AssetTrackingOptions(Parcel in) {
        enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        scanningInterval = (Long) in.readValue(Long.class.getClassLoader());
        iterationsToUpload = (Integer) in.readValue(Integer.class.getClassLoader());
        beaconFilters = new ArrayList<>();
        in.readList(beaconFilters, BeaconFilter.class.getClassLoader());
    }

    /**
     * The builder's list is stored directly, not copied, so changes to that list after build show
     * up here.
     */
    public AssetTrackingOptions(Builder builder) {
        this.enabled = Builder.getEnabled(builder);
        this.scanningInterval = Builder.getScanningInterval(builder);
        this.iterationsToUpload = Builder.getIterationsToUpload(builder);
        this.beaconFilters = Builder.getBeaconFilters(builder);
    }

    public AssetTrackingOptions() {

    }

    public List<BeaconFilter> getBeaconFilters() {
        return beaconFilters;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public Integer iterationsToUpload() {
        return iterationsToUpload;
    }

    public Long scanningInterval() {
        return scanningInterval;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.enabled);
        dest.writeValue(this.scanningInterval);
        dest.writeValue(this.iterationsToUpload);
        dest.writeList(this.beaconFilters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unset boxed values are written as null entries. A null filter list is written as an empty
     * list, so after fromMap it comes back as empty rather than null.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("enabled", this.isEnabled());
        result.put("scanningInterval", this.scanningInterval());
        result.put("iterationsToUpload", this.iterationsToUpload());

        List<Map<String, Object>> beaconFilterMap = new ArrayList<>();
        for (BeaconFilter beaconFilter : this.getBeaconFilters() != null ? this.getBeaconFilters() : new ArrayList<BeaconFilter>()) {
            beaconFilterMap.add(beaconFilter.toMap());
        }
        result.put("beaconFilters", beaconFilterMap);

        return result;
    }

    /**
     * When the key is present, a List value is rebuilt element by element: Map entries go through
     * BeaconFilter.fromMap, String entries become UUID-only filters, and anything else is skipped.
     * For example, ["u1", {...}, 5] yields two filters. A non-list value sets the field to null,
     * and an absent key leaves whatever the converter produced.
     */
    public static AssetTrackingOptions fromMap(Map<String, Object> fields) throws IllegalArgumentException {
        AssetTrackingOptions result = FromMapConverter.convert(fields, AssetTrackingOptions.class);

        if (fields.containsKey("beaconFilters")) {
            Object beaconFiltersRawData = fields.get("beaconFilters");
            List beaconFiltersMap;

            if (beaconFiltersRawData instanceof List<?>) {
                beaconFiltersMap = (List) beaconFiltersRawData;
            } else {
                beaconFiltersMap = null;
            }

            if (beaconFiltersMap != null) {
                result.beaconFilters = new ArrayList<>();

                for (Object nextRawData : beaconFiltersMap) {
                    if (nextRawData instanceof Map<?, ?>) {
                        result.beaconFilters.add(BeaconFilter.fromMap((Map<String, Object>) nextRawData));
                    } else if (nextRawData instanceof String) {
                        result.beaconFilters.add(new BeaconFilter.Builder().uuid((String) nextRawData).build());
                    }
                }
            } else {
                result.beaconFilters = null;
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AssetTrackingOptions that = (AssetTrackingOptions) o;
        return Objects.equals(enabled, that.enabled) &&
            Objects.equals(scanningInterval, that.scanningInterval) &&
            Objects.equals(iterationsToUpload, that.iterationsToUpload) &&
            Objects.equals(beaconFilters, that.beaconFilters);
    }

    /**
     * beaconFilters is left out of the hash. Options that differ only in filters share a hash, but
     * equal options still hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(enabled, scanningInterval, iterationsToUpload);
    }

    /**
     * Mutable builder with public fields. The no-arg form starts with an empty filter list and
     * leaves the other values null until set.
     */
    public static class Builder {
        public Boolean enabled;
        public Long scanningInterval;
        public Integer iterationsToUpload;
        public List<BeaconFilter> beaconFilters;

        public Builder() {
            this.beaconFilters = new ArrayList<>();
        }

        /**
         * Copies the source's filter list, so editing the builder never changes the original
         * options. A null list becomes empty.
         */
        public Builder(AssetTrackingOptions options) {
            this.enabled = AssetTrackingOptions.getEnabled(options);
            this.scanningInterval = AssetTrackingOptions.getScanningInterval(options);
            this.iterationsToUpload = AssetTrackingOptions.getIterationsToUpload(options);
            this.beaconFilters = AssetTrackingOptions.getBeaconFilters(options) != null
                    ? new ArrayList<>(AssetTrackingOptions.getBeaconFilters(options)) : new ArrayList<>();
        }

        /**
         * Keeps the caller's list as given, without copying it, and turns null into an empty list.
         */
        public Builder beaconFilters(List<BeaconFilter> beaconFilters) {
            this.beaconFilters = beaconFilters != null ? beaconFilters : new ArrayList<>();
            return this;
        }

        /**
         * Zero or negative throws IllegalArgumentException. For example, 0 throws and 3 is stored.
         */
        public Builder scanIterationsToUpload(int scanIterationsToUpload) {
            if (scanIterationsToUpload > 0) {
                iterationsToUpload = scanIterationsToUpload;
            } else {
                throw new IllegalArgumentException(
                    "Enabling asset tracking requires a positive number of iterations to upload data (scanIterationsToUpload)");
            }

            return this;
        }

        /**
         * Takes seconds, as the parameter name and error text state. Zero or negative throws
         * IllegalArgumentException.
         */
        public Builder scanningInterval(long scanningIntervalS) {
            if (scanningIntervalS > 0L) {
                scanningInterval = scanningIntervalS;
            } else {
                throw new IllegalArgumentException(
                    "Enabling asset tracking requires a positive number of seconds (scanningInterval)");
            }

            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AssetTrackingOptions build() {
            return new AssetTrackingOptions(this);
        }

        public static Boolean getEnabled(Builder builder) {
            return builder.enabled;
        }

        public static Long getScanningInterval(Builder builder) {
            return builder.scanningInterval;
        }

        public static Integer getIterationsToUpload(Builder builder) {
            return builder.iterationsToUpload;
        }

        public static List<BeaconFilter> getBeaconFilters(Builder builder) {
            return builder.beaconFilters;
        }
    }

    /**
     * These static accessors expose the private fields to the Builder copy constructor.
     */
    public static Boolean getEnabled(AssetTrackingOptions options) {
        return options.enabled;
    }

    public static Long getScanningInterval(AssetTrackingOptions options) {
        return options.scanningInterval;
    }

    public static Integer getIterationsToUpload(AssetTrackingOptions options) {
        return options.iterationsToUpload;
    }

    public static List<BeaconFilter> getBeaconFilters(AssetTrackingOptions options) {
        return options.beaconFilters;
    }
}
