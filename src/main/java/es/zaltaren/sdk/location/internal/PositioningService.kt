/*
 * Android service that runs location updates, either through an outdoor TaskScheduler or through a
 * LocationRequestManager, and can run in the foreground with a wake lock. Clients bind through
 * LocalBinder. They then call setUpdateListener and configure before startPositioning, which
 * dereferences the listener and both managers with !!. The companion's stopGuard is shared by
 * stop() and onStartCommand: a stop that arrives while bound is set is only recorded, and
 * onStartCommand carries it out. releaseResources halts the scheduler and the location updates,
 * and onDestroy undoes the foreground state.
 */
package es.zaltaren.sdk.location.internal

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import es.zaltaren.sdk.internal.AppComponents
import es.zaltaren.sdk.internal.DozeAvoider
import es.zaltaren.sdk.internal.ErrorFactory
import es.zaltaren.sdk.internal.LocationRequestManager
import es.zaltaren.sdk.internal.NotificationHolder
import es.zaltaren.sdk.internal.ServiceConfig
import es.zaltaren.sdk.internal.TaskScheduler
import es.zaltaren.sdk.location.LocationListener
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.model.location.groundtruth.GroundTruthEvent
import androidx.core.content.ContextCompat
import kotlin.jvm.JvmStatic

open class PositioningService: Service() {
    companion object {
        const val TAG = "PositioningService"

        // Synchronized guard so that a stop requested while the service is
        // starting is deferred until onStartCommand.
        private val stopGuard = ServiceConfig(FGPositioningService::class.java)

        @JvmStatic
        fun stop(context: Context) {
            // While bound is set, the stop is only recorded in started, and onStartCommand later
            // calls stopSelf. Otherwise the service is stopped at once.
            synchronized(stopGuard) {
                if (stopGuard.bound) {
                    stopGuard.started = true
                } else {
                    val intent = Intent(context, stopGuard.serviceClass)
                    context.stopService(intent)
                }
            }
        }
    }

    inner class LocalBinder: Binder() {
        val service: PositioningService get() = this@PositioningService
    }
    val binder = LocalBinder()

    lateinit var serviceUtils: DozeAvoider

    var stopRequested = false
    var hasStarted = false

    var locationListener: LocationListener? = null
    var foregroundEnabled = false // Used to know if we passed the checks to start the FG
    var inactivityTimer: TaskScheduler? = null
    internal var stopHandler: LocationRequestManager? = null
    var outdoorManager: TaskScheduler? = null

    /**
     * The scheduler is cancelled while holding its own monitor, then indoor updates stop. Each
     * step is skipped when its manager was never assigned.
     */
    fun releaseResources() {
        inactivityTimer?.let {
            synchronized(it) {
                it.cancelAndRemoveTasks()
                it.controller.stop()
            }
        }
        stopHandler?.stopLocationUpdates()
    }

    override fun onCreate() {
        serviceUtils = DozeAvoider(this)
        super.onCreate()
    }

    /**
     * Foreground teardown runs only if the last onStartCommand enabled foreground. wakeLock is
     * null if startPositioning never acquired one.
     */
    override fun onDestroy() {
        stopRequested = true
        if (foregroundEnabled) {
            serviceUtils.wakeLock?.release()
            serviceUtils.service.stopForeground(true)
            serviceUtils.handler.removeCallbacks(serviceUtils.keepAliveRunnable)
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This local shadows the field. The field is assigned only after the not-allowed check, so
        // an early return leaves the previous value in place.
        var foregroundEnabled = false
        var foregroundNotAllowed = false

        intent?.let {
            if (it.hasExtra("es.zaltaren.sdk.EXTRA_USE_FOREGROUND_SERVICE")) {
                foregroundEnabled = it.getBooleanExtra("es.zaltaren.sdk.EXTRA_USE_FOREGROUND_SERVICE", false)
            }
            if (it.hasExtra("es.zaltaren.sdk.EXTRA_FOREGROUND_SERVICE_NOT_ALLOWED")) {
                foregroundNotAllowed = it.getBooleanExtra("es.zaltaren.sdk.EXTRA_FOREGROUND_SERVICE_NOT_ALLOWED", false)
            }
        }

        // Not-allowed wins over the foreground extra, so the service stops without calling
        // startForeground.
        if (foregroundNotAllowed) {
            // The Android configuration does not allow a foreground service.
            stopSelf()
            return Service.START_NOT_STICKY
        }

        this.foregroundEnabled = foregroundEnabled
        if (foregroundEnabled) {
            // When NotificationHolder holds no notification, one is built.
            val notification: Notification = NotificationHolder.notification
                ?: ErrorFactory.buildForegroundNotification(AppComponents.context, null)
            val service = serviceUtils.service
            // From API 34, startForeground must be given a foreground service type.
            if (Build.VERSION.SDK_INT >= 34) {
                // 8 is the location foreground service type
                service.startForeground(191919, notification, 8)
            } else {
                service.startForeground(191919, notification)
            }
        }

        var stopped = false
        synchronized(stopGuard) {
            // Clearing bound closes the window in which stop() only defers; later stop() calls go
            // straight to stopService.
            stopGuard.bound = false
            if (stopGuard.started) {
                // stop(context) was invoked while the service was starting,
                // let's stop the service now.
                stopGuard.started = false
                stopSelf()
                stopped = true
            }
        }
        // stopRequested is overwritten here, so it reflects only this start command.
        stopRequested = stopped

        // The first start sets hasStarted and returns START_NOT_STICKY, and later starts return
        // START_STICKY. A deferred stop also returns START_STICKY.
        if (!stopRequested) {
            if (this.hasStarted) {
                return Service.START_STICKY
            } else {
                this.hasStarted = true

                return Service.START_NOT_STICKY
            }
        }

        return Service.START_STICKY
    }

    fun setUpdateListener(listener: LocationListener) {
        locationListener = listener
        serviceUtils.listener = listener
    }

    /**
     * Must run before startPositioning, which dereferences both managers with !!.
     */
    internal fun configure(outdoorManager: TaskScheduler, locationService: LocationRequestManager) {
        this.outdoorManager = outdoorManager
        stopHandler = locationService
    }

    /** Starts global positioning or the indoor engine, as the request says; [startTime] marks the session. */
    fun startPositioning(request: LocationRequest, startTime: Long) {
        // The wake lock and the keep-alive runnable are set up only in foreground mode, matching
        // the condition onDestroy uses to release them.
        if (foregroundEnabled && request.avoidDoze()) {
            val power = getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
            serviceUtils.wakeLock = power.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "zaltaren:positioning").apply { acquire() }
            serviceUtils.handler.post(serviceUtils.keepAliveRunnable)
        }
        if (request.useGlobalLocation()) {
            // The outdoor scheduler is also stored as inactivityTimer, so releaseResources cancels
            // it.
            inactivityTimer = outdoorManager!!.also { it.start(request, locationListener, startTime) }
        } else {
            // The indoor path throws unless setUpdateListener was called first.
            stopHandler!!.startLocationUpdates(request, locationListener!!, false, startTime, false)
        }
    }

    /**
     * Forwards the event to the given manager's controller and returns its result; no service
     * fields are read.
     */
    internal fun sendGroundTruth(event: GroundTruthEvent, locationService: LocationRequestManager): Boolean =
        locationService.locationSdkController.setGroundTruth(event)

    /**
     * Every bind returns the same LocalBinder, which gives local clients direct access to this
     * instance.
     */
    override fun onBind(intent: Intent?): IBinder {
        return binder
    }
}
