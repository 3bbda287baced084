/*
 * Once keepAliveRunnable is first posted, it sets an alarm clock two seconds ahead and reposts
 * itself on the handler every two seconds. If setting the alarm throws SecurityException, it
 * reports ALARM_PERMISSIONS_NEEDED_TO_AVOID_DOZE and stops rescheduling. listener must be assigned
 * before that happens, or the report throws NullPointerException.
 */
package es.zaltaren.sdk.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationStatus;

/**
 * Periodically sets an alarm clock to keep the service from entering doze mode.
 */
public class DozeAvoider {
  public final Service service;
  public LocationListener listener;
  public PowerManager.WakeLock wakeLock;
  /**
   * A Handler created without a Looper binds to the current thread's looper, so the object must be
   * built on a thread that has one.
   */
  public final Handler handler = new Handler();
  public static final String TAG = "ff";
  public final Runnable keepAliveRunnable = new Runnable() {
    @Override public void run() {
      final AlarmManager alarmManager = (AlarmManager) service.getSystemService(Service.ALARM_SERVICE);
      // The same request code, empty intent and FLAG_UPDATE_CURRENT match the existing
      // PendingIntent, so each run updates that one instead of adding another.
      final PendingIntent alarmIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      try {
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 2000, alarmIntent), alarmIntent);
      } catch (SecurityException e) {
        listener.onStatusChanged(LocationStatus.ALARM_PERMISSIONS_NEEDED_TO_AVOID_DOZE);
        return;
      }
      handler.postDelayed(this, 2000);
    }
  };

  public DozeAvoider(Service service) {
    this.service = service;
  }
}
