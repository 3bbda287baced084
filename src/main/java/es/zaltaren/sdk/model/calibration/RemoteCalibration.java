package es.zaltaren.sdk.model.calibration;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.FloorResource;
import es.zaltaren.sdk.model.Resource;

import java.io.Serializable;

/**
 * Calibration resource held by the server. All fields are final and come from a Builder or a
 * Parcel.
 */
public class RemoteCalibration extends Resource implements FloorResource, Parcelable {

    public final String name;
    public final String floorIdentifier;
    public final String buildingIdentifier;
    public final State state;
    public final String uri;

    /**
     * writeToParcel stores the ordinal, so reordering or inserting constants changes how parcelled
     * states are read back.
     */
    public enum State {
        /** A state that is unknown at this time. */
        UNKNOWN,

        /** This calibration exists, but it has not been used to improve the map. */
        NOT_USED,

        /** This calibration is available and used to improve the map. */
        USED,

        /** This calibration is being used and processed to improve the map. */
        TRAINING,

        /** The calibration is waiting to be processed. */
        WAITING,

        /** Something went wrong when generating the map with this calibration. */
        FAILED,

        /** This calibration is used to generate the map, but it's currently being processed to improve the result. */
        TRAIN_USED,
    }

    public RemoteCalibration(Builder builder) {
        super(builder);
        this.name = Builder.nameOf(builder);
        this.floorIdentifier = Builder.floorIdentifierOf(builder);
        this.buildingIdentifier = Builder.buildingIdentifierOf(builder);
        this.state = Builder.stateOf(builder);
        this.uri = Builder.uriOf(builder);
    }

    /**
     * writeToParcel writes the identifier, updatedAt, createdAt and customFields itself, so
     * super(parcel) must read exactly those four, in that order, before these fields.
     */
    public RemoteCalibration(Parcel parcel) {
        super(parcel);
        this.name = parcel.readString();
        this.floorIdentifier = parcel.readString();
        this.buildingIdentifier = parcel.readString();
        int readState = parcel.readInt();
        // -1 encodes a null state.
        this.state = readState == -1 ? null : State.values()[readState];
        this.uri = parcel.readString();
    }

    /**
     * These static accessors feed the Builder copy constructor.
     */
    public static String nameOf(RemoteCalibration copy) {
        return copy.name;
    }

    public static String floorIdentifierOf(RemoteCalibration copy) {
        return copy.floorIdentifier;
    }

    public static String buildingIdentifierOf(RemoteCalibration copy) {
        return copy.buildingIdentifier;
    }

    public static State stateOf(RemoteCalibration copy) {
        return copy.state;
    }

    public static String uriOf(RemoteCalibration copy) {
        return copy.uri;
    }

    @Override
    public String getFloorIdentifier() {
        return floorIdentifier;
    }

    @Override
    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public String getUri() {
        return uri;
    }

    /**
     * If the map hasn't been created because something went wrong with the calibration, this will be true.
     * @return true iff the map has not been created by this calibration and the process has finished.
     */
    public boolean isInvalid() {
        return state == State.FAILED;
    }

    /**
     * If the map has been created with this calibration.
     * @return true iff the calibration exists in a map that it has been processed.
     */
    public boolean isUsed() {
        return state == State.USED || state == State.TRAIN_USED;
    }

    /**
     * If the process has not started yet with this calibration.
     * @return true iff this calibration has not started the building process.
     */
    public boolean isWaiting() {
        // TRAINING counts as waiting, while TRAIN_USED counts as used. A null, UNKNOWN or NOT_USED
        // state makes isInvalid, isUsed and isWaiting all false.
        return state == State.WAITING || state == State.TRAINING;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The Resource fields must match too; hashCode starts from super.hashCode() to stay
        // consistent with this.
        if (!super.equals(o)) return false;

        RemoteCalibration that = (RemoteCalibration) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (floorIdentifier != null ? !floorIdentifier.equals(that.floorIdentifier) : that.floorIdentifier != null)
            return false;
        if (buildingIdentifier != null ? !buildingIdentifier.equals(that.buildingIdentifier) : that.buildingIdentifier != null)
            return false;
        if (state != that.state) return false;
        return uri != null ? uri.equals(that.uri) : that.uri == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (floorIdentifier != null ? floorIdentifier.hashCode() : 0);
        result = 31 * result + (buildingIdentifier != null ? buildingIdentifier.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RemoteCalibration{" +
                "identifier='" + getIdentifier() + '\'' +
                ", name='" + name + '\'' +
                ", floorIdentifier='" + floorIdentifier + '\'' +
                ", buildingIdentifier='" + buildingIdentifier + '\'' +
                ", creationDate='" + getCreatedAt() + '\'' +
                ", modificationDate='" + getUpdatedAt() + '\'' +
                ", state=" + state +
                ", uri='" + uri + '\'' +
                '}';
    }

    /**
     * Fields are public and unchecked; build() accepts nulls for every one of them.
     */
    public static final class Builder extends Resource.Builder<Builder> {

        public String name;
        public String floorIdentifier;
        public String buildingIdentifier;
        public State state;
        public String uri;

        public Builder() {
            super();
        }

        /**
         * Starts from an existing instance, so a caller can change a single field and build a new
         * copy.
         */
        public Builder(RemoteCalibration copy) {
            super(copy);
            this.name = RemoteCalibration.nameOf(copy);
            this.floorIdentifier = RemoteCalibration.floorIdentifierOf(copy);
            this.buildingIdentifier = RemoteCalibration.buildingIdentifierOf(copy);
            this.state = RemoteCalibration.stateOf(copy);
            this.uri = RemoteCalibration.uriOf(copy);
        }

        public static String nameOf(Builder builder) {
            return builder.name;
        }

        public static String floorIdentifierOf(Builder builder) {
            return builder.floorIdentifier;
        }

        public static String buildingIdentifierOf(Builder builder) {
            return builder.buildingIdentifier;
        }

        public static State stateOf(Builder builder) {
            return builder.state;
        }

        public static String uriOf(Builder builder) {
            return builder.uri;
        }

        public Builder buildingIdentifier(String buildingIdentifier) {
            this.buildingIdentifier = buildingIdentifier;
            return this;
        }

        public Builder floorIdentifier(String floorIdentifier) {
            this.floorIdentifier = floorIdentifier;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder state(State state) {
            this.state = state;
            return this;
        }

        public Builder uri(String uri) {
            this.uri = uri;
            return this;
        }

        public RemoteCalibration build() {
            return new RemoteCalibration(this);
        }
    }

    public static final Creator<RemoteCalibration> CREATOR = new Creator<RemoteCalibration>() {
        @Override
        public RemoteCalibration createFromParcel(Parcel in) {
            return new RemoteCalibration(in);
        }

        @Override
        public RemoteCalibration[] newArray(int size) {
            return new RemoteCalibration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeLong(updatedAt);
        dest.writeLong(createdAt);
        // customFields must be Serializable at runtime or this cast throws ClassCastException;
        // null passes.
        dest.writeSerializable((Serializable) customFields);
        dest.writeString(name);
        dest.writeString(floorIdentifier);
        dest.writeString(buildingIdentifier);
        // The state is written as its ordinal, with -1 for null, matching the Parcel constructor.
        dest.writeInt(state == null ? -1 : state.ordinal());
        dest.writeString(uri);
    }
}
