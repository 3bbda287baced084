/*
 * Immutable value holding one beacon scan reading, exposing its fields through the getters
 * BeaconScan declares and giving it value equality. The constructor rejects a null uuid or
 * beaconType, so equals and hashCode can call methods on those two fields without null checks.
 * equals accepts any BeaconScan, not only this class, and reads the other side through its
 * getters, so it can match other implementations that hold the same values.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.internal.debug.sensor.BeaconScan;

public abstract class BeaconScanValue extends BeaconScan {

  public final long timestamp;
  public final String uuid;
  public final int major;
  public final int minor;
  public final int rssi;
  public final int tx;
  public final String beaconType;
  public final double distance;
  public final int batteryLevel;

  public BeaconScanValue(
      long timestamp,
      String uuid,
      int major,
      int minor,
      int rssi,
      int tx,
      String beaconType,
      double distance,
      int batteryLevel) {
    this.timestamp = timestamp;
    // Only the two String fields are checked, because the primitive fields cannot be null.
    if (uuid == null) {
      throw new NullPointerException("Null uuid");
    }
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.rssi = rssi;
    this.tx = tx;
    if (beaconType == null) {
      throw new NullPointerException("Null beaconType");
    }
    this.beaconType = beaconType;
    this.distance = distance;
    this.batteryLevel = batteryLevel;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public int getMajor() {
    return major;
  }

  @Override
  public int getMinor() {
    return minor;
  }

  @Override
  public int getRssi() {
    return rssi;
  }

  @Override
  public int getTx() {
    return tx;
  }

  @Override
  public String getBeaconType() {
    return beaconType;
  }

  @Override
  public double getDistance() {
    return distance;
  }

  @Override
  public int getBatteryLevel() {
    return batteryLevel;
  }

  @Override
  public String toString() {
    // The text is labelled BeaconScan, not with this class's name, and lists every field in
    // declaration order.
    return "BeaconScan{"
        + "timestamp="
        + timestamp
        + ", "
        + "uuid="
        + uuid
        + ", "
        + "major="
        + major
        + ", "
        + "minor="
        + minor
        + ", "
        + "rssi="
        + rssi
        + ", "
        + "tx="
        + tx
        + ", "
        + "beaconType="
        + beaconType
        + ", "
        + "distance="
        + distance
        + ", "
        + "batteryLevel="
        + batteryLevel
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BeaconScan) {
      BeaconScan that = (BeaconScan) o;
      // distance is compared by bit pattern, so NaN equals NaN and 0.0 differs from -0.0; hashCode
      // hashes the same bits, so the two stay consistent.
      return (this.timestamp == that.getTimestamp())
          && (this.uuid.equals(that.getUuid()))
          && (this.major == that.getMajor())
          && (this.minor == that.getMinor())
          && (this.rssi == that.getRssi())
          && (this.tx == that.getTx())
          && (this.beaconType.equals(that.getBeaconType()))
          && (Double.doubleToLongBits(this.distance) == Double.doubleToLongBits(that.getDistance()))
          && (this.batteryLevel == that.getBatteryLevel());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies the running hash by 1000003 before XOR-ing in each field, in the same order
    // equals compares them. Longs are folded by XOR-ing their high and low 32 bits: timestamp
    // 0x1_00000002 contributes 1 ^ 2 = 3.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (int) ((timestamp >>> 32) ^ timestamp);
    h$ *= 1000003;
    h$ ^= uuid.hashCode();
    h$ *= 1000003;
    h$ ^= major;
    h$ *= 1000003;
    h$ ^= minor;
    h$ *= 1000003;
    h$ ^= rssi;
    h$ *= 1000003;
    h$ ^= tx;
    h$ *= 1000003;
    h$ ^= beaconType.hashCode();
    h$ *= 1000003;
    h$ ^= (int) ((Double.doubleToLongBits(distance) >>> 32) ^ Double.doubleToLongBits(distance));
    h$ *= 1000003;
    h$ ^= batteryLevel;
    return h$;
  }
}
