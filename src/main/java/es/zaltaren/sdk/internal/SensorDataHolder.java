/*
 * Keeps the latest value of each kind of sensor data in one process-wide INSTANCE, along with the
 * last and current Android locations and a list of SensorDataListener callbacks. reset replaces
 * every sample with a zeroed object that has timestamp 0 and empty lists. The getters return the
 * held objects themselves under the instance lock.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SensorDataHolder {

  public boolean active;
  public WifiData wifiData;
  public BeaconBatch beaconBatch;

  public AccelerationData accelerationData;

  public BeaconSample beaconData;

  public RotationMatrixData rotationMatrixData;

  public AltimeterSample altimeterSample;

  public InertialEvent inertialEvent;

  /**
   * Start as placeholder locations with provider NO_LOCATION instead of null.
   */
  public Location lastLocation = new Location("NO_LOCATION");
  public Location currentLocation = new Location("NO_LOCATION");

  public SensorReading sensorReading;


  public static interface SensorDataListener {
    /**
     * Event fired on a location update
     *
     * @param location new location
     */
    void onLocation(Location location);

    void onAccelerometer(AccelerometerData accelerometerData);

    void onAcceleration(AccelerationData accelerationData);

    void onBeacon(BeaconSample beaconData);

    void onAltimeter(AltimeterSample altimeterSample);

    void onInertial(InertialEvent inertialEvent);

    void onWifi(WifiData wifiData);

    void onBeaconBatch(BeaconBatch beaconBatch);

    void onAffineTransform(AffineTransform affineTransform);

    void onSensorReading(SensorReading sensorReading);
  }

  /**
   * addListener also takes the holder's lock. Code that iterates this list must hold the list's
   * own lock, as Collections.synchronizedList requires.
   */
  public final List<SensorDataListener> listeners = Collections.synchronizedList(new ArrayList<SensorDataListener>());

  /**
   * Created during class initialization, so the constructor and reset run the first time the class
   * is used.
   */
  public static final SensorDataHolder INSTANCE = new SensorDataHolder();

  public SensorDataHolder() {
    Collections.emptyList();
    reset();
  }

  public static SensorDataHolder getInstance() {
    return INSTANCE;
  }

  synchronized public void addListener(SensorDataListener listener) {
    listeners.add(listener);
  }

  synchronized public void reset() {
    // Copies into scratch buffers that are not kept
    System.arraycopy(new float[]{0.0f, 0.0f, 0.0f}, 0, new float[3], 0, 3);
    // Eleven zeroed values for the sensor reading, three for acceleration and four for the
    // altimeter, each with timestamp 0.
    this.sensorReading = new SensorReading(0L, new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f});
    this.accelerationData = new AccelerationData(0L, new float[]{0.0f, 0.0f, 0.0f});
    System.arraycopy(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}, 0, new float[6], 0, 6);
    this.altimeterSample = new AltimeterSample(0L, new float[]{0.0f, 0.0f, 0.0f, 0.0f});
    this.inertialEvent = new InertialEvent();
    // New empty lists on each reset, so data gathered earlier is not carried into the new batches.
    this.beaconBatch = new BeaconBatch(0L, new ArrayList<>());
    this.wifiData = new WifiData(0L, new ArrayList<>());
    this.beaconData = new BeaconSample(0L, 0, 0);
  }

  /**
   * Returns the held inertialEvent. getOrientationData below returns beaconData.
   */
  public synchronized InertialEvent getBarometerData() {
    return inertialEvent;
  }

  public synchronized BeaconSample getOrientationData() {
    return beaconData;
  }

  public synchronized Location getLastLocation() {
    return lastLocation;
  }

  public synchronized Location getCurrentLocation() {
    return currentLocation;
  }

  public synchronized AccelerationData getAccelerationData() {
    return accelerationData;
  }
}
