/*
 * Lets a wifi scan value be passed between Android components as a Parcelable. writeToParcel
 * flattens timestamp, ssid, bssid and level, and CREATOR rebuilds an item by reading them back in
 * that same order.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelItem extends WifiScanValue {
 public ParcelItem(long timestamp, String ssid, String bssid, int level) {
  super(timestamp, ssid, bssid, level);
 }

 @Override
 public int describeContents() {
  return 0;
 }

 /**
  * The write order here must match the read order in createFromParcel, since swapping two string
  * writes silently exchanges ssid and bssid.
  */
 @Override
 public void writeToParcel(Parcel p, int i) {
  p.writeLong(super.timestamp);
  p.writeString(super.ssid);
  p.writeString(super.bssid);
  p.writeInt(super.level);
 }

 public static final Parcelable.Creator<ParcelItem> CREATOR = new Creator() {
  @Override
  public ParcelItem createFromParcel(Parcel p) {
   // Java evaluates arguments left to right, so the reads consume long, string, string, int
   // exactly as they were written.
   return new ParcelItem(p.readLong(), p.readString(), p.readString(), p.readInt());
  }

  @Override
  public ParcelItem[] newArray(int i) {
   return new ParcelItem[i];
  }
 };

}
