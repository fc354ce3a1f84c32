/*
 * Broadcasts session-expiry events as a flow that late collectors can also receive.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Notifies observers when the session has expired.
 */
class SessionExpiredNotifier {
    /**
     * With replay of 1, a collector that subscribes after the emit still gets the last expiry
     * signal.
     */
    private val _sessionExpired = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    val sessionExpired: Flow<Unit> = _sessionExpired.asSharedFlow()

    fun notifySessionExpired() {
        _sessionExpired.tryEmit(Unit)
    }
}
