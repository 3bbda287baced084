package es.zaltaren.sdk.internal

/** A task that runs in a coroutine (see [SuspendableTaskRunner]). */
interface SuspendableTask {
    suspend fun execute()
}
