/*
 * Tracks whether the given Service class has been started and bound; both flags begin false.
 */
package es.zaltaren.sdk.internal

import android.app.Service

internal class ServiceConfig (val serviceClass : Class<out Service>) {
    var started = false
    var bound = false
}
