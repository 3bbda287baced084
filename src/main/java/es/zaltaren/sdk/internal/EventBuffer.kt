package es.zaltaren.sdk.internal

/** The scans of the last [maxAgeMs] milliseconds, with the time each was heard. */
class EventBuffer<T>(val items: MutableList<T>, val maxAgeMs: Long)
