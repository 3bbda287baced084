package es.zaltaren.sdk.internal;

import android.os.Handler;

public class TaskScheduler {

    public static final String TAG;

    public long intervalMs;

    /**
     * The task to run
     */
    public Runnable task;

    public LocationServiceListener runner;

    public final LegacyLocationServiceController timer;

    public Handler handler;

    static {
        TAG = "la";
    }

    public TaskScheduler(LegacyLocationServiceController timer) {
        this.timer = timer;
        handler = new Handler();
    }
}
