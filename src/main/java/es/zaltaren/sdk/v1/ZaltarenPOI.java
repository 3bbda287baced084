/*
 * Deprecated base that wraps a Poi and parcels only that object; subclasses supply the level id.
 */
package es.zaltaren.sdk.v1;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.cartography.Poi;

@Deprecated
public abstract class ZaltarenPOI implements Parcelable {

    public Poi wrapped;

    public ZaltarenPOI() {
    }

    public ZaltarenPOI(Parcel in) {
        // Uses Poi's class loader so that the parcelled class can be found when it is read back.
        wrapped = in.readParcelable(Poi.class.getClassLoader());
    }

    // The name of the POI's category
    public String getType() {
        // Needs wrapped and its category to be set, which the no-argument constructor does not do.
        return wrapped.getCategory().getName();
    }

    public abstract int getLevelId();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(wrapped, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
