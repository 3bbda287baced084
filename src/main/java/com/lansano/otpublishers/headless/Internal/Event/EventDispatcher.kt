package com.lansano.otpublishers.headless.Internal.Event

/** Listener of the preference centre's UI events. */
fun interface a {
    fun a(event: b)
}

/** A UI event: its type (7: consent toggled, 11: legitimate interest toggled), the group and the new status. */
class b(@JvmField val type: Int) {
    @JvmField
    var b: String? = null

    @JvmField
    var c: Int = 0

    var groupId: String? by this::b
    var status: Int by this::c
}

typealias UIEvent = b

/** Hands UI events to the listeners that the shown preference-centre screens registered. */
class EventDispatcher {
    fun dispatch(event: UIEvent) = listeners.forEach { it.a(event) }

    companion object {
        @JvmField
        val listeners: MutableSet<a> = LinkedHashSet()
    }
}
