/*
 * Keeps the session state in a MutableStateFlow that starts at Initial. Each report overwrites it,
 * so the value reflects only the latest response, and repeating the same report emits nothing new.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import kotlinx.coroutines.flow.MutableStateFlow

class SessionStateManagerImpl : SessionStateManager {
    override val sessionState = MutableStateFlow<SessionState>(SessionState.Initial)

    override fun onUnauthorizedResponse() {
        sessionState.value = SessionState.Expired
    }

    override fun onSuccessfulResponse() {
        sessionState.value = SessionState.Established
    }
}
