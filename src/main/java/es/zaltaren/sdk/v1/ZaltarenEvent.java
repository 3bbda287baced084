/*
 * Represents a geofence event: an id, name, HTML body, custom fields, a trigger circle, an
 * optional conversion circle and area, and the last occurrence reported back. Position, radius,
 * building and floor all come from the trigger circle, so most getters and toMap need a trigger to
 * be set. The object can cross process boundaries as a Parcelable, and toMap flattens it into a
 * key-value form. The deprecated notify methods forward the event to the SDK communication manager
 * and keep any occurrence it returns.
 */
package es.zaltaren.sdk.v1;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.cartography.Circle;
import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.utils.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ZaltarenEvent implements Parcelable, MapperInterface {

    public static final String logTag = "ZaltarenEvent";

    public int id;

    public String name, html;
    public ZaltarenConversionArea conversionArea;
    public Circle conversion;
    public Circle trigger;
    public Map<String, String> customFields;
    /**
     * Starts null and is replaced by the occurrence each successful notify callback returns; the
     * click and conversion notifications send this value.
     */
    public EventOccurrence occurrence = null;

    /**
     * Gives empty strings, a zero conversion area and an immutable empty map; trigger and
     * conversion stay null until set.
     */
    public ZaltarenEvent() {
        name = "";
        html = "";
        conversionArea = new ZaltarenConversionArea(new Point2f(0.0, 0.0), new Point2f(0.0, 0.0), new Point2f(0.0, 0.0), new Point2f(0.0, 0.0), 0);
        customFields = Collections.emptyMap();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later field.
     */
    public ZaltarenEvent(Parcel in) {
        id = in.readInt();
        name = in.readString();
        html = in.readString();
        conversionArea = in.readParcelable(ZaltarenConversionArea.class.getClassLoader());
        conversion = in.readParcelable(Circle.class.getClassLoader());
        trigger = in.readParcelable(Circle.class.getClassLoader());
        occurrence = in.readParcelable(EventOccurrence.class.getClassLoader());
        customFields = in.readHashMap(ZaltarenEvent.class.getClassLoader());
    }

    /**
     * Parses the trigger center's building identifier; a non-numeric identifier makes
     * Integer.parseInt throw NumberFormatException instead of falling back to a default.
     */
    public int getBuildingId() {
        return Integer.parseInt(trigger.getCenter().getBuildingIdentifier());
    }

    public Circle getConversion() {
        return conversion;
    }

    public ZaltarenConversionArea getConversionArea() {
        return conversionArea;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public int getFloor_id() {
        return Integer.parseInt(trigger.getCenter().getFloorIdentifier());
    }

    public String getHtml() {
        return html;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getRadius() {
        return trigger.getRadius();
    }

    public Circle getTrigger() {
        return trigger;
    }

    /**
     * Narrows the trigger center's cartesian x to float; toMap stores the value without this cast.
     */
    public float getX() {
        return (float) trigger.getCenter().getCartesianCoordinate().getX();
    }

    public float getY() {
        return (float) trigger.getCenter().getCartesianCoordinate().getY();
    }

    /**
     * @deprecated use ZaltarenSdk.communicationManager().eventClicked()
     */
    @Deprecated
    public boolean notifyClicked(Context context, String losId) {
        Handler<EventOccurrence> handler = new Handler<EventOccurrence>() {
            @Override
            public void onSuccess(EventOccurrence eventOccurrence) {
                occurrence = eventOccurrence;
            }

            @Override
            public void onFailure(Error error) {
                // Failures are ignored
            }
        };
        // Sends the stored occurrence, which may still be null if no callback has set it; the
        // result is what the communication manager returns, and a failure leaves occurrence
        // unchanged.
        return ZaltarenSdk.communicationManager().eventClicked(occurrence, null, handler);

    }

    /**
     * @deprecated use ZaltarenSdk.communicationManager().eventConverted()
     */
    @Deprecated
    public boolean notifyConverted(Context context, String losId) {
        Handler<EventOccurrence> handler = new Handler<EventOccurrence>() {
            @Override
            public void onSuccess(EventOccurrence eventOccurrence) {
                occurrence = eventOccurrence;
            }

            @Override
            public void onFailure(Error error) {
                // Failures are ignored
            }
        };
        // Same flow as notifyClicked, but reports a conversion of the stored occurrence.
        return ZaltarenSdk.communicationManager().eventConverted(occurrence, null, handler);

    }

    /**
     * @deprecated use ZaltarenSdk.communicationManager().eventSeen()
     */
    @Deprecated
    public boolean notifySeen(Context context, String losId) {

        Handler<EventOccurrence> handler = new Handler<EventOccurrence>() {
            @Override
            public void onSuccess(EventOccurrence eventOccurrence) {
                occurrence = eventOccurrence;
            }

            @Override
            public void onFailure(Error error) {
                // Failures are ignored
            }
        };
        // Unlike the click and conversion calls, this passes the event itself, so it does not
        // depend on a stored occurrence; success then stores the returned occurrence.
        return ZaltarenSdk.communicationManager().eventSeen(this, null, handler);

    }

    public void setId(int id) {
        this.id = id;
    }


    @Override
    public Map<String, Object> toMap() {
        // Builds a fresh map under the API key names, for example html goes under infoHtml and id
        // under identifier; coordinates, radius, building and floor are read from the trigger.
        Map<String, Object> mapping = new HashMap<>();
        mapping.put("buildingIdentifier", this.getTrigger().getCenter().getBuildingIdentifier());
        mapping.put("identifier", this.getId());
        mapping.put("floorIdentifier", this.getTrigger().getCenter().getFloorIdentifier());
        mapping.put("infoHtml", this.getHtml());
        mapping.put("customFields", this.getCustomFields());
        mapping.put("radius", this.getTrigger().getRadius());
        mapping.put("name", this.getName());
        mapping.put("x", this.getTrigger().getCenter().getCartesianCoordinate().getX());
        mapping.put("y", this.getTrigger().getCenter().getCartesianCoordinate().getY());

        // The conversion circle is optional, so its key is left out when it is null, while the
        // trigger is mapped unconditionally.
        if (this.getConversion() != null) {
            mapping.put("conversion", this.getConversion().toMap());
        }
        mapping.put("trigger", this.getTrigger().toMap());

        return mapping;
    }

    @Override
    public String toString() {
        return "ZaltarenEvent{" +
                "name='" + name + '\'' +
                ", html='" + html + '\'' +
                ", trigger=" + trigger +
                ", conversion=" + conversion +
                ", customFields=" + customFields +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the order the Parcel constructor reads them; the map goes last through
        // writeMap, matched by readHashMap.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(html);
        dest.writeParcelable(conversionArea, flags);
        dest.writeParcelable(conversion, flags);
        dest.writeParcelable(trigger, flags);
        dest.writeParcelable(occurrence, flags);
        dest.writeMap(customFields);
    }

    /**
     * Rebuilds events through the Parcel constructor, since the Parcelable contract requires a
     * static CREATOR field.
     */
    public static final Creator<ZaltarenEvent> CREATOR = new Creator<ZaltarenEvent>() {
        @Override
        public ZaltarenEvent createFromParcel(Parcel source) {
            return new ZaltarenEvent(source);
        }

        @Override
        public ZaltarenEvent[] newArray(int size) {
            return new ZaltarenEvent[size];
        }
    };
}
