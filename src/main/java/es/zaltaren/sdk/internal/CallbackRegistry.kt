/*
 * Holds registered internal location listeners in a concurrent, duplicate-free set backed by
 * ConcurrentHashMap.
 */
package es.zaltaren.sdk.internal

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

internal class CallbackRegistry {

    val callbacks: MutableSet<InternalLocationListener> =
        Collections.newSetFromMap(ConcurrentHashMap())
}
