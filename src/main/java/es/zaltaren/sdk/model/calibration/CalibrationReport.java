/*
 * Holds the outcome of a calibration run, either the counts it collected or a CalibrationManager
 * error code, and carries it across Android Parcels. writeToParcel and the Parcel constructor must
 * keep the same field order, and isValidCalibration combines the error code and counts into one
 * verdict.
 */
package es.zaltaren.sdk.model.calibration;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.calibration.CalibrationManager;

public class CalibrationReport implements Parcelable {

  public float distanceMeters;
  public int points;
  public int numWifiAps;
  public int numBeacons;
  public int numUniqueWifiAps;
  public int numUniqueBeacons;
  /**
   * Null means no error was recorded; the counts constructor leaves it null.
   */
  public CalibrationManager.Code errorCode;

  /**
   * Counts stay at zero here, so a report built this way never passes isValidCalibration.
   */
  public CalibrationReport(CalibrationManager.Code code) {
    errorCode = code;
  }

  public CalibrationReport(Parcel in) {
    distanceMeters = in.readFloat();
    points = in.readInt();
    numWifiAps = in.readInt();
    numBeacons = in.readInt();
    numUniqueWifiAps = in.readInt();
    numUniqueBeacons = in.readInt();
    int code = in.readInt();
    // -1 is the value writeToParcel writes for a null code; any other value is an ordinal, so
    // writer and reader need the same enum constant order.
    errorCode = code == -1 ? null : CalibrationManager.Code.values()[code];
  }

  public static final Creator<CalibrationReport> CREATOR = new Creator<CalibrationReport>() {
    @Override
    public CalibrationReport createFromParcel(Parcel in) {
      return new CalibrationReport(in);
    }

    @Override
    public CalibrationReport[] newArray(int size) {
      return new CalibrationReport[size];
    }
  };

  public CalibrationReport(float distanceMeters, int points, int numWifiAps, int numBeacons, int numUniqueWifiAps, int numUniqueBeacons) {
    this.distanceMeters = distanceMeters;
    this.points = points;
    this.numWifiAps = numWifiAps;
    this.numBeacons = numBeacons;
    this.numUniqueWifiAps = numUniqueWifiAps;
    this.numUniqueBeacons = numUniqueBeacons;
  }

  public float getDistanceMeters() {
    return distanceMeters;
  }

  public int getPoints() {
    return points;
  }

  public int getNumWifiAps() {
    return numWifiAps;
  }

  public int getNumBeacons() {
    return numBeacons;
  }

  public int getNumUniqueWifiAps() {
    return numUniqueWifiAps;
  }

  public int getNumUniqueBeacons() {
    return numUniqueBeacons;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public CalibrationManager.Code getErrorCode() {
    return errorCode;
  }

  /**
   * Example: no error, 12 points, 0 unique Wi-Fi APs and 3 unique beacons gives true; 12 points
   * with no unique APs and no unique beacons gives false.
   */
  public boolean isValidCalibration() {
    return errorCode == null &&
      getPoints() > 0 &&
      (getNumUniqueWifiAps() > 0 || getNumUniqueBeacons() > 0);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeFloat(distanceMeters);
    dest.writeInt(points);
    dest.writeInt(numWifiAps);
    dest.writeInt(numBeacons);
    dest.writeInt(numUniqueWifiAps);
    dest.writeInt(numUniqueBeacons);
    dest.writeInt(errorCode == null ? -1 : errorCode.ordinal());
  }
}
