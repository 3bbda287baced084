/*
 * When run, reports that the user is not in a building, then reposts the owner's pending callback
 * on the owner's handler after delayMillis. It reads owner.handler and owner.pendingCallback at
 * run time, so both must be set by then.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationStatus;

public class DelayedLocationRunnable implements Runnable {
    public final int delayMillis;
    public final MotionDetector owner;

    public DelayedLocationRunnable(MotionDetector owner, int delayMillis) {
        this.owner = owner;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        LocationStatusNotifier.notifyStatus(LocationStatus.USER_NOT_IN_BUILDING);
        owner.handler.postDelayed(owner.pendingCallback, delayMillis);
    }
}
