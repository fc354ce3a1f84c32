/*
 * Lets response handlers report successful or unauthorized results, and exposes the resulting
 * session state as a StateFlow.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import kotlinx.coroutines.flow.StateFlow

interface SessionStateManager {
    fun onUnauthorizedResponse()
    fun onSuccessfulResponse()
    val sessionState: StateFlow<SessionState>
}
