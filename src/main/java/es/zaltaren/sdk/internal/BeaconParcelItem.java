package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** The parcelable {@link BeaconScanValue}, as {@link ParcelItem} is for Wi-Fi scans. */
public final class BeaconParcelItem extends BeaconScanValue {
 public BeaconParcelItem(long timestamp, String uuid, int major, int minor, int rssi, int tx, String beaconType,
                         double distance, int batteryLevel) {
  super(timestamp, uuid, major, minor, rssi, tx, beaconType, distance, batteryLevel);
 }

 @Override
 public int describeContents() {
  return 0;
 }

 @Override
 public void writeToParcel(Parcel p, int i) {
  p.writeLong(timestamp);
  p.writeString(uuid);
  p.writeInt(major);
  p.writeInt(minor);
  p.writeInt(rssi);
  p.writeInt(tx);
  p.writeString(beaconType);
  p.writeDouble(distance);
  p.writeInt(batteryLevel);
 }

 public static final Parcelable.Creator<BeaconParcelItem> CREATOR = new Creator<BeaconParcelItem>() {
  @Override
  public BeaconParcelItem createFromParcel(Parcel p) {
   return new BeaconParcelItem(p.readLong(), p.readString(), p.readInt(), p.readInt(), p.readInt(), p.readInt(),
           p.readString(), p.readDouble(), p.readInt());
  }

  @Override
  public BeaconParcelItem[] newArray(int i) {
   return new BeaconParcelItem[i];
  }
 };
}
