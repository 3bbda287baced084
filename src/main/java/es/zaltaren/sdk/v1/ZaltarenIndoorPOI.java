/*
 * Adapts a cartographic Poi to the older indoor POI API, reading coordinates, level and custom
 * fields from the wrapped instance. Static helpers scan lists for a main entrance or filter them
 * by type or by level.
 */
package es.zaltaren.sdk.v1;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.Point;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ZaltarenIndoorPOI extends ZaltarenPOI {


    @Deprecated
    public ZaltarenIndoorPOI() {
        // Falls back to a Poi built at the empty indoor point, so wrapped is set after this
        // constructor.
        wrapped = new Poi.Builder(Point.EMPTY_INDOOR).build();
    }

    @Deprecated
    public ZaltarenIndoorPOI(Poi poiModelIndoor) {
        wrapped = poiModelIndoor;
    }

    public ZaltarenIndoorPOI(Parcel in) {
        super(in);
    }

    @Deprecated
    public static final Parcelable.Creator<ZaltarenIndoorPOI> CREATOR = new Parcelable.Creator<ZaltarenIndoorPOI>() {
        @Override
        public ZaltarenIndoorPOI createFromParcel(Parcel source) {
            return new ZaltarenIndoorPOI(source);
        }

        @Override
        public ZaltarenIndoorPOI[] newArray(int size) {
            return new ZaltarenIndoorPOI[size];
        }
    };

    @Deprecated
    public double getX() {
        return wrapped.getCartesianCoordinate().getX();
    }

    @Deprecated
    public double getY() {
        return wrapped.getCartesianCoordinate().getY();
    }

    @Deprecated
    public float getRadius() {
        // Returns a fixed radius of 5, whatever the wrapped POI holds.
        return 5;
    } // DEPRECATED

    @Deprecated
    public String getCustomId() {
        return wrapped.getCustomFields().get("sergas_properties_custom_id");
    }

    @Deprecated
    public boolean isHasShifts() {
        // Both this and getCustomId read fixed custom-field keys; Boolean.valueOf turns anything
        // but a case-insensitive "true", including null, into false.
        return Boolean.valueOf(wrapped.getCustomFields().get("sergas_properties_has_shifts"));
    }

    @Deprecated
    public static ZaltarenFloorPoint getMainEntrance(List<ZaltarenIndoorPOI> pois) {
        // Returns the first POI whose type equals the entrance type string, converted to a floor
        // point with float coordinates and its level id, or null if none matches or the list is
        // empty.
        ZaltarenFloorPoint mainEntrance = null;
        for (ZaltarenIndoorPOI poi : pois) {
            if (poi.getType().equals("Acceso principal")) {
                mainEntrance = new ZaltarenFloorPoint((float) poi.getX(), (float) poi.getY(), poi.getLevelId());
                break;
            }
        }
        return mainEntrance;
    }

    @Deprecated
    public static List<ZaltarenIndoorPOI> filterByType(String type, List<ZaltarenIndoorPOI> indoorPOIS) {
        List<ZaltarenIndoorPOI> filtered = new ArrayList<>();
        for (ZaltarenIndoorPOI poi : indoorPOIS) {
            if (poi.getType().equals(type)) filtered.add(poi);
        }
        return filtered;
    }

    @Deprecated
    public static List<ZaltarenPOI> filterByLevelId(List<ZaltarenIndoorPOI> inPois, int levelId) {
        List<ZaltarenPOI> filtered = new ArrayList<>();
        for (ZaltarenPOI poi : inPois) {
            // Compares parsed level ids, so POIs whose floor identifier is non-numeric all match
            // levelId 0.
            if (poi.getLevelId() == levelId) filtered.add(poi);
        }
        return filtered;
    }

    @Override
    public int getLevelId() {
        int res;
        try {
            // A non-numeric floor identifier yields 0 instead of an exception.
            res = Integer.valueOf(wrapped.getFloorIdentifier());
        } catch (final NumberFormatException e) {
            res = 0;
        }
        return res;
    }
}
