/*
 * Event listener whose reset, log and record calls all do nothing.
 */
package es.zaltaren.sdk.internal

class EmptySyncCallback : EventListener {
    override fun reset() {}
    override fun log(message: String) {}
    override fun record(
        current: Long,
        buildingIdentifierToUpload: String
    ) {}
}
