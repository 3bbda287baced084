package com.lansano.otpublishers.headless.Internal.Event

/** Listener of the preference centre's UI events. */
fun interface UIEventListener {
    fun onUIEvent(event: UIEvent)
}

/** A UI event: its type (7: consent toggled, 11: legitimate interest toggled), the group and the new status. */
class UIEvent(@JvmField val type: Int) {
    @JvmField
    var groupId: String? = null

    @JvmField
    var status: Int = 0
}

/** Hands UI events to the listeners that the shown preference-centre screens registered. */
class EventDispatcher {
    /**
     * Every listener receives the same event object, in registration order.
     */
    fun dispatch(event: UIEvent) = listeners.forEach { it.onUIEvent(event) }

    companion object {
        /**
         * Shared by every dispatcher. A LinkedHashSet keeps listeners in registration order and
         * holds each listener only once.
         */
        @JvmField
        val listeners: MutableSet<UIEventListener> = LinkedHashSet()
    }
}
