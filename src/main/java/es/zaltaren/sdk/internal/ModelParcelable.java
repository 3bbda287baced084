package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ModelParcelable implements Parcelable {
    public final long timestamp;
    public List<ModelEntry> entries;

    public ModelParcelable(long timestamp, List<ModelEntry> entries) {
        this.timestamp = timestamp;
        this.entries = entries;
    }

    public ModelParcelable(Parcel in) {
        this.timestamp = in.readLong();
        this.entries = new ArrayList<>();
        in.readList(this.entries, ModelEntry.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeList(entries);
    }

    public static final Creator<ModelParcelable> CREATOR = new Creator<ModelParcelable>() {
        @Override
        public ModelParcelable createFromParcel(Parcel in) {
            return new ModelParcelable(in);
        }

        @Override
        public ModelParcelable[] newArray(int size) {
            return new ModelParcelable[size];
        }
    };
}
