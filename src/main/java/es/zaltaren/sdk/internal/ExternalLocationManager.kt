/*
 * Keeps one shared instance, created on the first getInstance call, that holds the most recent
 * external location and a listener list wrapped for synchronized access. The setter and
 * clearListeners also run under the instance's own lock.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.location.ExternalLocation

import java.util.Collections

/**
 * Holds the last external location received and the listeners of external locations.
 */
class ExternalLocationManager {

    val listeners: MutableList<ExternalLocationListener> =
        Collections.synchronizedList(ArrayList<ExternalLocationListener>())

    /**
     * Written under the instance lock by setNewExternalLocation, but read directly through this
     * property.
     */
    var lastExternalLocation: ExternalLocation? = null

    @Synchronized
    fun setNewExternalLocation(location: ExternalLocation) {
        lastExternalLocation = location
    }

    @Synchronized
    fun clearListeners() {
        listeners.clear()
    }

    interface ExternalLocationListener {
        fun onExternalLocation(location: ExternalLocation)
    }

    companion object {
        private var instance: ExternalLocationManager? = null
        @JvmStatic
        fun getInstance(): ExternalLocationManager {
            if (instance == null) {
                instance = ExternalLocationManager()
            }
            return instance!!
        }
    }
}
