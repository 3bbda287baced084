/*
 * Makes a beacon scan value parcelable. writeToParcel writes the nine fields in a fixed order, and
 * CREATOR reads them back in that same order into the constructor.
 */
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
  // No file descriptors are held, so the content flags are 0.
  return 0;
 }

 @Override
 public void writeToParcel(Parcel dest, int flags) {
  // Order and types must match createFromParcel exactly; swapping two writes would shift every
  // later read.
  dest.writeLong(timestamp);
  dest.writeString(uuid);
  dest.writeInt(major);
  dest.writeInt(minor);
  dest.writeInt(rssi);
  dest.writeInt(tx);
  dest.writeString(beaconType);
  dest.writeDouble(distance);
  dest.writeInt(batteryLevel);
 }

 public static final Parcelable.Creator<BeaconParcelItem> CREATOR = new Creator<BeaconParcelItem>() {
  @Override
  public BeaconParcelItem createFromParcel(Parcel source) {
   return new BeaconParcelItem(source.readLong(), source.readString(), source.readInt(), source.readInt(), source.readInt(), source.readInt(),
           source.readString(), source.readDouble(), source.readInt());
  }

  @Override
  public BeaconParcelItem[] newArray(int size) {
   // Gives Parcel a typed array of the requested size; its elements start null.
   return new BeaconParcelItem[size];
  }
 };
}
