/*
 * Stores one Wi-Fi scan's timestamp, SSID, BSSID and signal level in final fields. It gives them
 * value semantics: toString, equals against any WifiScan through its getters, and a hashCode over
 * the same four values.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.internal.debug.sensor.WifiScan;

/**
 * Immutable values of a single Wi-Fi scan result.
 */
public abstract class WifiScanValue extends WifiScan {

  @Override public long getTimestamp() {
    return timestamp;
  }

  @Override public String getSsid() {
    return ssid;
  }

  @Override public String getBssid() {
    return bssid;
  }

  @Override public int getLevel() {
    return level;
  }

  @Override public String toString() {
    return "WifiScan{" +
        "timestamp=" + timestamp +
        ", ssid=" + ssid +
        ", bssid=" + bssid +
        ", level=" + level +
        "}";
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof WifiScan) {
      WifiScan that = (WifiScan) o;
      // Matching goes through the other object's getters, so another WifiScan implementation with
      // equal values is equal. ssid and bssid here are never null.
      return (this.timestamp == that.getTimestamp())
          && (this.ssid.equals(that.getSsid()))
          && (this.bssid.equals(that.getBssid()))
          && (this.level == that.getLevel());
    }
    return false;
  }

  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit timestamp into 32 bits by XOR-ing its two halves, as Long.hashCode does.
    h ^= (int) ((timestamp >>> 32) ^ timestamp);
    h *= 1000003;
    h ^= ssid.hashCode();
    h *= 1000003;
    h ^= bssid.hashCode();
    h *= 1000003;
    h ^= level;
    return h;
  }

  public final long timestamp;
  public final String ssid;
  public final String bssid;
  public final int level;

  public WifiScanValue(
      long timestamp,
      String ssid,
      String bssid,
      int level) {


    this.timestamp = timestamp;
    // A null ssid or bssid is rejected at once, which lets equals and hashCode call methods on
    // them without checks.
    if (ssid == null) {
      throw new NullPointerException("Null ssid");
    }
    this.ssid = ssid;
    if (bssid == null) {
      throw new NullPointerException("Null bssid");
    }
    this.bssid = bssid;
    this.level = level;
  }
}
