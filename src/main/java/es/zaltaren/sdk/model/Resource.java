/*
 * Holds the identifier, creation and update times and custom fields shared by server resources.
 * Subclasses fill these from a self-typed builder, where unset builder fields keep the defaults,
 * or from a Parcel that writeToParcel writes in the same order. Dates are kept as epoch
 * milliseconds and handed out as new Date objects.
 */
package es.zaltaren.sdk.model;

import android.os.Parcel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Base of the SDK's server resources: identifier, creation and update dates and custom fields. */
public abstract class Resource {
    /**
     * Starts empty instead of null and keeps that value when the builder leaves identifier unset.
     */
    public String identifier = "";
    /**
     * Milliseconds since the epoch. It is 0 when the builder gave no date, and getCreatedAt then
     * returns the epoch itself.
     */
    public long createdAt;
    public long updatedAt;
    public Map<String, String> customFields = new HashMap<>();

    protected Resource(Builder<?> builder) {
        if (builder.identifier != null) identifier = builder.identifier;
        if (builder.createdAt != null) createdAt = builder.createdAt.getTime();
        if (builder.updatedAt != null) updatedAt = builder.updatedAt.getTime();
        // The builder's map is assigned, not copied, so later changes to it through the builder
        // show up here.
        if (builder.customFields != null) customFields = builder.customFields;
    }

    @SuppressWarnings("unchecked")
    protected Resource(Parcel in) {
        identifier = in.readString();
        // updatedAt is read before createdAt to match the order writeToParcel writes them.
        // Swapping only one side would exchange the two dates.
        updatedAt = in.readLong();
        createdAt = in.readLong();
        Map<String, String> fields = (Map<String, String>) in.readSerializable();
        if (fields != null) customFields = fields;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeLong(updatedAt);
        dest.writeLong(createdAt);
        dest.writeSerializable((Serializable) customFields);
    }

    public String getIdentifier() {
        return identifier;
    }

    public Date getCreatedAt() {
        return new Date(createdAt);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt);
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass lets only objects of the same subclass be equal. Subclass fields are
        // not compared here.
        if (o == null || getClass() != o.getClass()) return false;
        Resource that = (Resource) o;
        return createdAt == that.createdAt && updatedAt == that.updatedAt
                && Objects.equals(identifier, that.identifier) && Objects.equals(customFields, that.customFields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, createdAt, updatedAt, customFields);
    }

    @Override
    public String toString() {
        return "Resource{identifier='" + identifier + "', createdAt=" + createdAt + ", updatedAt=" + updatedAt
                + ", customFields=" + customFields + '}';
    }

    /** Builder of the common fields; {@code B} is the concrete builder returned by the setters. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        public String identifier;
        public Date createdAt;
        public Date updatedAt;
        public Map<String, String> customFields;

        protected Builder() {
        }

        /**
         * Turns the stored milliseconds back into Dates and copies the custom fields, so edits
         * through the new builder leave the source resource's map alone.
         */
        protected Builder(Resource copy) {
            identifier = copy.identifier;
            createdAt = copy.getCreatedAt();
            updatedAt = copy.getUpdatedAt();
            customFields = new HashMap<>(copy.customFields);
        }

        public B identifier(String identifier) {
            this.identifier = identifier;
            // The cast returns the concrete builder type B, so chained calls keep the subclass
            // setters available.
            return (B) this;
        }

        public B createdAt(Date createdAt) {
            this.createdAt = createdAt;
            return (B) this;
        }

        public B updatedAt(Date updatedAt) {
            this.updatedAt = updatedAt;
            return (B) this;
        }

        public B customFields(Map<String, String> customFields) {
            this.customFields = customFields;
            return (B) this;
        }
    }
}
