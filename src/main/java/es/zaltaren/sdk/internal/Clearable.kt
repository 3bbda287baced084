package es.zaltaren.sdk.internal

/** A store that [CompositeCache.clear] empties. */
interface Clearable {
    fun clear()
}
