/*
 * Shows the user helper screen for permission and sensor problems reported by location errors or
 * status changes. When auto-management is on, it starts UserHelperActivity at once. Otherwise it
 * stores a ShowHelpAction that runs when autoManage(true) is called. The most recently constructed
 * instance is kept in the companion's instance field.
 */
package es.zaltaren.sdk.internal

import android.content.Intent
import android.os.Bundle
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationManager
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.LocationStatus
import es.zaltaren.sdk.model.location.Location
import es.zaltaren.sdk.userhelper.UserHelperColorScheme
import es.zaltaren.sdk.userhelper.UserHelperManager
import es.zaltaren.sdk.userhelper.internal.UserHelperActivity

class UserHelperController() : UserHelperManager, InternalLocationListener {

    init {
        instance = this
    }

    companion object {
        var instance: UserHelperController? = null
    }

    var isActive: Boolean = false
    /**
     * The value -99999 means no helper-relevant code has been recorded yet. Status changes store
     * an ordinal here, while errors store an error code.
     */
    var errorCode: Int = -99999
    @JvmField
    var locationRequest: LocationRequest? = null
    var autoManaged: Boolean = false
    /**
     * Only the latest unhandled problem is kept, because each new one overwrites the earlier
     * action.
     */
    var pendingAction: (() -> Unit)? = null
    @JvmField
    var colorScheme: UserHelperColorScheme = UserHelperColorScheme.Builder().build()

    fun showHelpActivity() {
        // A relaunch is skipped while the helper is active for a missing permission. Other codes
        // still restart the activity.
        if (isActive && (errorCode == LocationManager.Code.MISSING_LOCATION_PERMISSION || errorCode == LocationManager.Code.MISSING_BLUETOOTH_PERMISSION)) {
            return
        }

        val intent = Intent(AppComponents.context, UserHelperActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
        // context. CLEAR_TOP reuses an open helper instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val bundle = Bundle()
        bundle.putParcelable("colorScheme", colorScheme)
        intent.putExtras(bundle)
        AppComponents.context.startActivity(intent)
    }

    /**
     * Only the two missing-permission codes and the two disabled-sensor codes lead to the helper,
     * and every other error is ignored.
     */
    override fun onLocationError(error: Error) {
        if (
            error.code == LocationManager.Code.MISSING_LOCATION_PERMISSION
            || error.code == LocationManager.Code.MISSING_BLUETOOTH_PERMISSION
            || error.code == LocationManager.Code.LOCATION_DISABLED
            || error.code == LocationManager.Code.BLUETOOTH_DISABLED
        ) {
            val code = error.code
            if (autoManaged) {
                errorCode = code
                showHelpActivity()
            } else {
                pendingAction = ShowHelpAction(this, code)
            }
        }
    }

    override fun onStatusChanged(locationStatus: LocationStatus) {
        if (locationStatus == LocationStatus.BLE_SENSOR_DISABLED_BY_USER || locationStatus == LocationStatus.LOCATION_DISABLED) {
            // The status ordinal is stored in the same errorCode field as error codes.
            val statusCode: Int = locationStatus.ordinal

            if (autoManaged) {
                errorCode = statusCode
                showHelpActivity()
            } else {
                pendingAction = ShowHelpAction(this, statusCode)
            }
        }
    }

    override fun onMergedLocationRequest(locationRequest: LocationRequest) {
        this.locationRequest = locationRequest
    }

    override fun autoManage(shouldAutoManage: Boolean) {
        autoManaged = shouldAutoManage
        // In case an auto-managed action is pending, and auto-management is activated again.
        if (shouldAutoManage) {
            // The pending action is not cleared after it runs, so every later autoManage(true)
            // call invokes it again.
            pendingAction?.invoke()
        }
    }

    override fun setColorScheme(colorScheme: UserHelperColorScheme) {
        this.colorScheme = colorScheme
    }

    override fun onFinalLocationRequest(locationRequest: LocationRequest) = Unit
    override fun onException(exception: Exception) = Unit
    override fun onLocationChanged(location: Location) = Unit
}
