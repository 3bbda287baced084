package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

/**
 * Wrapper class to broadcast a time set event
 */

public class TimeSetReceiver extends BroadcastReceiver {

    public List<TimeSetListener> listeners;
    /**
     * TimeSetReceiver constructor a register the receiver
     */
    public TimeSetReceiver(Context context){
        // The receiver registers itself on construction and stays registered until it is
        // unregistered with a context.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Subscribe to this object to listen an event when the system clock is changed
     */
    public interface TimeSetListener{
        void onTimeSet();
    }

    /**
     * Receive a system event
     * @param context context where the event occurred
     * @param intent intent stored
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // listeners is never assigned in this class; clock-change events are dropped until a
        // caller sets it.
        if (listeners == null){
            return;
        }
        for (TimeSetListener l:listeners){
            l.onTimeSet();
        }
    }
}
