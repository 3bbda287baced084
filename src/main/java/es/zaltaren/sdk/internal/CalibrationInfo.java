/*
 * Parcelable record of calibration metadata, built either from a Builder or from a Parcel. The
 * Builder constructor copies only the builder's non-null values over the defaults "-1", 0 and
 * URL.EMPTY. writeToParcel and the Parcel constructor must use the same field order:
 * calibrationId, id, updatedAt, downloadUrl, serverUrl. updatedAt is stored as epoch milliseconds
 * and turned back into a Date on each read.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.URL;

import java.util.Date;

public final class CalibrationInfo implements Parcelable {
    public String calibrationId = "-1";
    public String id = "-1";
    public long updatedAt = 0;

    public URL downloadUrl = URL.EMPTY;
    public URL serverUrl = URL.EMPTY;

    /**
     * Android looks up CREATOR to rebuild instances from a Parcel, and it delegates to the Parcel
     * constructor.
     */
    public static final Creator<CalibrationInfo> CREATOR = new Creator<CalibrationInfo>() {
        @Override
        public CalibrationInfo createFromParcel(Parcel in) {
            return new CalibrationInfo(in);
        }

        @Override
        public CalibrationInfo[] newArray(int size) {
            return new CalibrationInfo[size];
        }
    };
    /**
     * Built from a Builder with nothing set, so every field keeps its declared default.
     */
    public static final CalibrationInfo EMPTY = new CalibrationInfo(new Builder());


    /**
     * Field initializers run before this body, so each null in the builder leaves that default in
     * place. For example, a builder with only id "7" gives calibrationId "-1", id "7", updatedAt 0
     * and both URLs EMPTY.
     */
    public CalibrationInfo(Builder builder) {
        if (builder.getCalibrationId() != null) this.calibrationId = builder.getCalibrationId();
        if (builder.getId() != null) this.id = builder.getId();
        if (builder.getUpdatedAt() != null) this.updatedAt = builder.getUpdatedAt().getTime();
        if (builder.getDownloadUrl() != null) this.downloadUrl = builder.getDownloadUrl();
        if (builder.getServerUrl() != null) this.serverUrl = builder.getServerUrl();
    }

    /**
     * @return the Id of the CalibrationInfo.
     */
    public String getId() {
        return id;
    }



    /**
     * @return the update date.
     */
    public Date getUpdatedAt() {
        // A new Date is made on each call, so a caller who changes it does not change this object;
        // the default 0 gives the epoch.
        return new Date(updatedAt);
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null Parcel leaves every default in place. Otherwise the reads must follow writeToParcel's
     * order exactly. equals and hashCode both allow reference fields that are null.
     */
    public CalibrationInfo(Parcel in) {
        if (in != null) {
            this.calibrationId = in.readString();
            this.id = in.readString();
            this.updatedAt = in.readLong();
            this.downloadUrl = in.readParcelable(URL.class.getClassLoader());
            this.serverUrl = in.readParcelable(URL.class.getClassLoader());
        }
    }

    /**
     * Overridden method from the {@link Parcelable} interface.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // This write order is the layout the Parcel constructor reads back, so reordering either
        // side makes the fields come back wrong.
        dest.writeString(this.calibrationId);
        dest.writeString(this.id);
        dest.writeLong(this.updatedAt);
        dest.writeParcelable(this.downloadUrl, flag);
        dest.writeParcelable(this.serverUrl, flag);
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the exact class; the class is final, so this matches what instanceof would
        // accept.
        if (o == null || CalibrationInfo.class != o.getClass()) return false;

        CalibrationInfo building = (CalibrationInfo) o;
        if (updatedAt != building.updatedAt)
            return false;
        ;
        if (calibrationId != null ? !calibrationId.equals(building.calibrationId) : building.calibrationId != null)
            return false;
        ;
        if (id != null ? !id.equals(building.id) : building.id != null)
            return false;
        ;
        if (downloadUrl != null ? !downloadUrl.equals(building.downloadUrl)
                : building.downloadUrl != null)
            return false;
        ;
        if (serverUrl != null ? !serverUrl.equals(building.serverUrl) : building.serverUrl != null)
            return false;
        ;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, using multiplier 31 and 0 for nulls,
        // so equal objects hash alike.
        int result = calibrationId != null ? calibrationId.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (int) (updatedAt ^ (updatedAt >>> 32));
        result = 31 * result + (downloadUrl != null ? downloadUrl.hashCode() : 0);
        result = 31 * result + (serverUrl != null ? serverUrl.hashCode() : 0);
        return result;
    }

    /**
     * Mutable holder whose unset fields stay null, which the CalibrationInfo constructor reads as
     * "keep the default". Every setter except setCalibrationId is package-private.
     */
    public static final class Builder {
        private String calibrationId;
        private String id;
        private Date updatedAt;

        private URL downloadUrl;
        private URL serverUrl;



        String getId() {
            return id;
        }

        void setId(String id) {
            this.id = id;
        }

        Date getUpdatedAt() {
            return updatedAt;
        }

        void setUpdatedAt(Date updatedAt) {
            this.updatedAt = updatedAt;
        }



        URL getDownloadUrl() {
            return downloadUrl;
        }

        void setDownloadUrl(URL downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        URL getServerUrl() {
            return serverUrl;
        }

        void setServerUrl(URL serverUrl) {
            this.serverUrl = serverUrl;
        }

        public String getCalibrationId() {
            return calibrationId;
        }

        public void setCalibrationId(String calibrationId) {
            this.calibrationId = calibrationId;
        }


    }

}
