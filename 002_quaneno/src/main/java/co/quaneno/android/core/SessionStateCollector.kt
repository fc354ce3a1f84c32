package co.quaneno.android.core

import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Session state collector — FlowCollector that bridges session state changes to OneStepImpl's lifecycle methods.
 */
internal class SessionStateCollector(
    private val impl: OneStepImpl
) : FlowCollector<SessionState> {
    /**
     * Called once per emitted state, in order; each lifecycle call finishes before the next state
     * is handled.
     */
    override suspend fun emit(value: SessionState) {
        impl.logger.i("OneStepHandleImpl", "Session state changed: $value")
        
        when (value) {
            // Initial triggers no lifecycle call, so nothing changes until Established or Expired
            // arrives.
            SessionState.Initial -> {
                // Initial state — do nothing yet
            }
            SessionState.Established -> {
                // Auth success observed — transition to Identified
                impl.logger.i("OneStepHandleImpl", "Auth success observed — transitioning to Identified")
                impl.onSessionEstablished()
            }
            SessionState.Expired -> {
                // 401/403 received
                impl.logger.w("OneStepHandleImpl", "Session expired — received 401/403")
                impl.onSessionExpired()
            }
        }
    }
}
