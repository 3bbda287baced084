/*
 * Turns rotation-vector events into a rotation matrix and stores it, with a wall-clock time, in
 * SensorDataHolder.INSTANCE, replacing the previous value. Null events and other sensor types are
 * ignored.
 */
package es.zaltaren.sdk.internal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public final class RotationVectorListener implements SensorEventListener {
  public final long bootTimeOffset;

  public RotationVectorListener() {
    // Wall-clock time at boot, computed once. Adding an event's nanosecond timestamp divided by
    // 1000000 gives wall-clock milliseconds, assuming event time counts from the same boot base;
    // 5000000000 ns adds 5000 ms.
    this.bootTimeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    SensorDataHolder sensorDataHolder = SensorDataHolder.INSTANCE;
    Integer eventType = event != null && event.sensor != null ? event.sensor.getType() : null;
    if (eventType != null && Sensor.TYPE_ROTATION_VECTOR == eventType) {
      // The values are copied because the framework may reuse the event's array after this
      // callback returns.
      float[] values = event.values.clone();
      float[] rotationMatrix = new float[9];
      SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
      sensorDataHolder.rotationMatrixData = new RotationMatrixData(bootTimeOffset + (event.timestamp / 1000000), rotationMatrix, values);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // Accuracy changes are ignored
  }
}
