package es.zaltaren.sdk.internal

/**
 * A wrapper class that holds a value and its type.
 *
 * @param T the type of the value.
 * @property type the class of the value's type.
 * @property value the value itself.
 */
internal class TypedValue<T>(val type: Class<T>, val value: T) {

    /**
     * This empty companion object lets extension functions be declared on TypedValue itself.
     */
    companion object
}
