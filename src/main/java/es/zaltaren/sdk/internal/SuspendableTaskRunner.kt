/*
 * Wraps a SuspendableTask; execute suspends and returns whatever the task's execute returns.
 */
package es.zaltaren.sdk.internal

class SuspendableTaskRunner(private val task: SuspendableTask) {

    suspend fun execute() = task.execute()

}
