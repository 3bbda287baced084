/*
 * Records one sighting of an event by a device, identified by event id and phone id, with optional
 * click and conversion times. An id of -1 means none has been assigned yet, and setId gives one.
 * The object crosses Android process boundaries as a Parcel, where both dates travel as epoch
 * milliseconds and -1 stands for null.
 */
package es.zaltaren.sdk.model.geofencing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One time a device has seen an event, and when it was clicked and converted.
 */
public class EventOccurrence implements Parcelable {
    /**
     * -1 marks that no id is set; hasId treats any non-negative value as an assigned id.
     */
    private int id = -1;
    private int eventId;
    public long phoneId;
    private Date whenClicked;
    private Date whenConverted;

    public EventOccurrence() {
    }

    public EventOccurrence(int eventId, long phoneId) {
        this.eventId = eventId;
        this.phoneId = phoneId;
    }

    protected EventOccurrence(Parcel in) {
        id = in.readInt();
        eventId = in.readInt();
        phoneId = in.readLong();
        // The read order must match writeToParcel exactly: id, eventId, phoneId, clicked,
        // converted. A mismatch shifts every later field.
        long clicked = in.readLong();
        long converted = in.readLong();
        // Any negative value, such as the -1 written for an unset date, reads back as null rather
        // than as a Date.
        whenClicked = clicked < 0 ? null : new Date(clicked);
        whenConverted = converted < 0 ? null : new Date(converted);
    }

    public boolean hasId() {
        return id >= 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public long getPhoneId() {
        return phoneId;
    }

    public Date getWhenClicked() {
        return whenClicked;
    }

    public void setWhenClicked(Date whenClicked) {
        this.whenClicked = whenClicked;
    }

    public Date getWhenConverted() {
        return whenConverted;
    }

    public void setWhenConverted(Date whenConverted) {
        this.whenConverted = whenConverted;
    }

    public boolean isClicked() {
        return whenClicked != null;
    }

    public boolean isConverted() {
        return whenConverted != null;
    }

    /**
     * Stamps the current device time and overwrites any earlier click time; convertedNow does the
     * same for the conversion time.
     */
    public void clickedNow() {
        whenClicked = new Date();
    }

    public void convertedNow() {
        whenConverted = new Date();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(eventId);
        dest.writeLong(phoneId);
        dest.writeLong(whenClicked == null ? -1 : whenClicked.getTime());
        dest.writeLong(whenConverted == null ? -1 : whenConverted.getTime());
    }

    public static final Creator<EventOccurrence> CREATOR = new Creator<EventOccurrence>() {
        @Override
        public EventOccurrence createFromParcel(Parcel source) {
            return new EventOccurrence(source);
        }

        @Override
        public EventOccurrence[] newArray(int size) {
            return new EventOccurrence[size];
        }
    };

    @Override
    public String toString() {
        return "EventOccurrence{id=" + id + ", eventId=" + eventId + ", phoneId=" + phoneId
                + ", whenClicked=" + whenClicked + ", whenConverted=" + whenConverted + '}';
    }
}
