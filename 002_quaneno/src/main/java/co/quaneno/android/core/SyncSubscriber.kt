package co.quaneno.android.core

/**
 * Core-level interface for sync subscribers.
 *
 * Implementations registered with [OneStepShared.registerSyncSubscriber]
 * take part in [OneStepShared.sync].
 */
internal interface SyncSubscriber {
    /**
     * A returned Error fails the shared sync; a thrown exception becomes an Unknown error.
     */
    suspend fun sync(): OSTResult<Unit>
}
