/*
 * Holds the sensor sources, building, sampling interval and motion state used for motion
 * detection, and lets a callback scheduled on its handler be cancelled. The state starts as
 * MOVEMENT, and enabled is fixed at construction.
 */
package es.zaltaren.sdk.internal;

import android.os.Handler;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Location;

public class MotionDetector implements MotionSource {

  public enum MotionState {
    STILL,
    MOVEMENT
  }

  public final boolean enabled;
  /**
   * The no-argument Handler binds to the looper of the thread that builds this object, and it
   * throws if that thread has no looper.
   */
  public Handler handler = new Handler();

  public AccelerometerSource accelerometer;
  public ServerDispatcher gyroscope;
  public LogUploader compass;
  public BarometerSource barometer;
  public Building building;

  public Runnable pendingCallback;
  public MotionState state;
  public long interval;
  public Location lastLocation;

  public MotionDetector(AccelerometerSource accelerometer,
                 ServerDispatcher gyroscope,
                 LogUploader compass,
                 BarometerSource barometer,
                 Building building,
                 long samplingIntervalMs,
                 boolean enabled) {
    this.accelerometer = accelerometer;
    this.gyroscope = gyroscope;
    this.compass = compass;
    this.barometer = barometer;
    this.building = building;
    this.state = MotionState.MOVEMENT;
    this.interval = samplingIntervalMs;
    this.enabled = enabled;
  }

  /**
   * Removes the scheduled callback, if any, from the handler.
   */
  public final synchronized void cancelPending() {
    // Clearing the field after removal makes a repeated call do nothing. The lock keeps the check
    // and the removal together.
    if (pendingCallback != null) {
      handler.removeCallbacks(pendingCallback);
      pendingCallback = null;
    }
  }

}
