/*
 * A shared function that does nothing, usable wherever a no-argument Unit callback is required.
 */
package es.zaltaren.sdk.internal

object NoOpFunction0 : Function0<Unit> {
    override fun invoke() {
    }
}
