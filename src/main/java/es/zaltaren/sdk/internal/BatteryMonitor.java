/*
 * Holds device-state fields and a timer task that reads the most recent battery broadcast and
 * forwards its level as a status message. The task uses the enclosing instance's context and
 * listener. The constructor only stores its arguments and sets started to false, and nothing shown
 * here assigns the receiver, timer or network fields.
 */
package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;

import es.zaltaren.sdk.v1.messages.Messages;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Monitors device state and reports it to a {@link Listener}.
 */
public class BatteryMonitor {

  public class BatteryLevelTask extends TimerTask {

    @Override
    public void run() {
      IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      // Registering a null receiver for the sticky battery action subscribes to nothing; it only
      // returns the last sticky intent, or null if none has been broadcast yet.
      Intent batteryIntent = context.registerReceiver(null, batteryFilter);
      if (batteryIntent == null) {
        return;
      }
      // The level is -1 when the intent has no level extra.
      int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      // The listener must be a DeviceStatusReporter, or this cast throws ClassCastException.
      DeviceStatusReporter reporter = (DeviceStatusReporter) listener;
      Messages.BatteryLevel.Builder batteryLevel = Messages.BatteryLevel.newBuilder().setLevel(level);
      reporter.reportStatus(Messages.Status.newBuilder().setBatteryLevel(batteryLevel));
    }
  }

  public interface Listener {}
  public final Context context;
  public final Listener listener;
  public BroadcastReceiver receiver;
  public PhoneStateListener phoneStateListener;
  public Timer timer;

  public long lastUpdateTime;

  public long signalValue = 0;
  public NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
  public String operatorName = "";

  public boolean started;

  public BatteryMonitor(Context context, Listener listener) {
    this.context = context;
    this.listener = listener;
    this.started = false;
  }

}
