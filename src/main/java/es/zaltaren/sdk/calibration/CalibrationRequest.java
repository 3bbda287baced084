/*
 * Describes one calibration run: the building and floor it is required to have, four flags
 * choosing which sensor streams to record, and a list of beacon filters. Instances come either
 * from the nested Builder, whose values the constructor checks, or from a Parcel, which must be
 * read in exactly the order writeToParcel wrote it. newBuilder(source) copies an existing request
 * into a fresh Builder so a variant can be built from it. equals and hashCode cover all seven
 * fields, so two requests with the same settings compare equal and hash alike.
 */
package es.zaltaren.sdk.calibration;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.location.BeaconFilter;

import java.util.ArrayList;
import java.util.List;

public class CalibrationRequest implements Parcelable {
    // Mandatory arguments to perform calibrations
    public Building building;
    public Floor floor;

    // Optional arguments to perform calibrations
    public boolean recordWifi;
    public boolean recordBle;
    public boolean recordAcc;
    public boolean recordGyro;

    // Optional argument to get only certain type of beacons (empty by default).
    public List<BeaconFilter> beaconFilters;

    /**
     * Rejects a missing building or floor with IllegalArgumentException before any field is
     * assigned, so a half-built request is never returned.
     */
    public CalibrationRequest(Builder builder) {
        if (builder.building == null) {
            throw new IllegalArgumentException("Building cannot be null");
        }
        if (builder.floor == null) {
            throw new IllegalArgumentException("Floor cannot be null");
        }
        // The empty list is written back into the builder itself, so a later build() from the same
        // builder reuses that same list instead of seeing null again.
        if (builder.beaconFilters == null) {
            builder.beaconFilters = new ArrayList<>();
        }

        this.building = builder.building;
        this.floor = builder.floor;
        this.recordWifi = builder.recordWifi;
        this.recordBle = builder.recordBle;
        this.recordAcc = builder.recordAcc;
        this.recordGyro = builder.recordGyro;
        // Stores the list reference rather than a copy, so later changes to the list passed to the
        // builder are visible through this request.
        this.beaconFilters = builder.beaconFilters;
    }

    public static CalibrationRequest.Builder newBuilder() {
        return new CalibrationRequest.Builder();
    }

    /**
     * Copies every field, but the filter list is passed by reference, so the source and any
     * request built from this builder share one list; a null source throws NullPointerException.
     */
    public static CalibrationRequest.Builder newBuilder(CalibrationRequest source) {
        return new CalibrationRequest.Builder()
                .building(source.building)
                .floor(source.floor)
                .recordWifi(source.recordWifi)
                .recordBle(source.recordBle)
                .recordAcc(source.recordAcc)
                .recordGyro(source.recordGyro)
                .beaconFilters(source.beaconFilters);
    }

    public Building getBuilding() {
        return building;
    }

    public Floor getFloor() {
        return floor;
    }

    /**
     * @return whether the calibration collects wi-fi samples.
     */
    public boolean isRecordWifi() {
        return recordWifi;
    }

    public boolean isRecordBle() {
        return recordBle;
    }

    /**
     * @return whether the calibration collects accelerometer samples.
     */
    public boolean isRecordAcc() {
        return recordAcc;
    }

    /**
     * @return whether the calibration collects gyroscope samples.
     */
    public boolean isRecordGyro() {
        return recordGyro;
    }

    public List<BeaconFilter> getBeaconFilters() {
        return beaconFilters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor reads the fields back in the same
        // order, so adding or reordering a field requires the same change in both places.
        dest.writeParcelable(building, flags);
        dest.writeParcelable(floor, flags);
        // Each boolean takes one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(recordWifi ? (byte) 1 : (byte) 0);
        dest.writeByte(recordBle ? (byte) 1 : (byte) 0);
        dest.writeByte(recordAcc ? (byte) 1 : (byte) 0);
        dest.writeByte(recordGyro ? (byte) 1 : (byte) 0);
        dest.writeTypedList(beaconFilters);
    }

    @Override
    public String toString() {
        return "CalibrationRequest{" +
                "building=" + building +
                ", floor=" + floor +
                ", recordWifi=" + recordWifi +
                ", recordBle=" + recordBle +
                ", recordAcc=" + recordAcc +
                ", recordGyro=" + recordGyro +
                ", beaconFilters=" + beaconFilters +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CalibrationRequest that = (CalibrationRequest) o;

        if (recordWifi != that.recordWifi) {
            return false;
        }
        if (recordBle != that.recordBle) {
            return false;
        }
        if (recordAcc != that.recordAcc) {
            return false;
        }
        if (recordGyro != that.recordGyro) {
            return false;
        }
        // building, floor and beaconFilters are dereferenced without null checks; the Builder path
        // ensures they are set, because the constructor rejects null building or floor and
        // replaces null filters.
        if (!building.equals(that.building)) {
            return false;
        }
        if (!floor.equals(that.floor)) {
            return false;
        }
        return beaconFilters.equals(that.beaconFilters);
    }

    @Override
    public int hashCode() {
        // Combines fields with the usual multiply-by-31 step; for example, starting from a
        // building hash h with floor hash f and only recordWifi true, the first steps give 31h +
        // f, then 31(31h + f) + 1, and so on.
        int result = building.hashCode();
        result = 31 * result + floor.hashCode();
        result = 31 * result + (recordWifi ? 1 : 0);
        result = 31 * result + (recordBle ? 1 : 0);
        result = 31 * result + (recordAcc ? 1 : 0);
        result = 31 * result + (recordGyro ? 1 : 0);
        result = 31 * result + beaconFilters.hashCode();
        return result;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; createTypedArrayList rebuilds each
     * filter through BeaconFilter.CREATOR into a new ArrayList.
     */
    public CalibrationRequest(Parcel in) {
        this.building = in.readParcelable(Building.class.getClassLoader());
        this.floor = in.readParcelable(Floor.class.getClassLoader());
        this.recordWifi = in.readByte() != 0;
        this.recordBle = in.readByte() != 0;
        this.recordAcc = in.readByte() != 0;
        this.recordGyro = in.readByte() != 0;
        this.beaconFilters = in.createTypedArrayList(BeaconFilter.CREATOR);
    }

    /**
     * Android uses this factory to recreate requests and arrays of requests when they are
     * unparcelled.
     */
    public static final Creator<CalibrationRequest> CREATOR = new Creator<CalibrationRequest>() {
        @Override
        public CalibrationRequest createFromParcel(Parcel source) {
            return new CalibrationRequest(source);
        }

        @Override
        public CalibrationRequest[] newArray(int size) {
            return new CalibrationRequest[size];
        }
    };

    /**
     * All four record flags start false and building, floor and filters start null; build() throws
     * IllegalArgumentException unless building and floor have been set.
     */
    public static final class Builder {
        public Building building;
        public Floor floor;
        public boolean recordWifi = false;
        public boolean recordBle = false;
        public boolean recordAcc = false;
        public boolean recordGyro = false;
        public List<BeaconFilter> beaconFilters;

        public Builder building(Building building) {
            this.building = building;
            return this;
        }

        public Builder floor(Floor floor) {
            this.floor = floor;
            return this;
        }

        public Builder recordWifi(boolean wifi) {
            this.recordWifi = wifi;
            return this;
        }

        public Builder recordBle(boolean ble) {
            this.recordBle = ble;
            return this;
        }

        public Builder recordAcc(boolean acc) {
            this.recordAcc = acc;
            return this;
        }

        public Builder recordGyro(boolean gyro) {
            this.recordGyro = gyro;
            return this;
        }

        public Builder beaconFilters(List<BeaconFilter> beaconFilters) {
            this.beaconFilters = beaconFilters;
            return this;
        }

        public CalibrationRequest build() {
            return new CalibrationRequest(this);
        }
    }
}
