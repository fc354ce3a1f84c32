package co.quaneno.android.core.common.data.datasources.remote.ktor

/**
 * Reflects only the most recent reported result. Any state can follow any other.
 */
sealed interface SessionState {
    /** No request result has been reported yet. */
    data object Initial : SessionState

    /** Last reported request result was successful. */
    data object Established : SessionState

    /** Last reported request result was an unauthorized/forbidden response (401 or 403). */
    data object Expired : SessionState
}
