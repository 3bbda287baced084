package es.zaltaren.sdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/** Counts the app's started activities, from the Application's lifecycle callbacks: the app is in foreground while one is started. */
class AppStateTracker(context: Context) : Application.ActivityLifecycleCallbacks {
    @Volatile
    var startedActivities = 0

    init {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) { startedActivities++ }
    override fun onActivityStopped(activity: Activity) { startedActivities-- }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
