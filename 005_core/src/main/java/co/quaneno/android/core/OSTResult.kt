package co.quaneno.android.core

/**
 * Result of an async operation that can fail.
 *
 * Operations return [Success] or [Error]. Pattern-match on the result
 * to handle each case.
 */
sealed class OSTResult<out T> {

    /**
     * Operation succeeded and returned a value.
     *
     * @property data The value produced by the operation.
     */
    data class Success<T>(val data: T) : OSTResult<T>()

    /**
     * Operation failed.
     *
     * @property error Categorized error code.
     * @property message Human-readable description.
     */
    data class Error(
        val error: Code,
        val message: String
    ) : OSTResult<Nothing>()

    /**
     * Error code categorizing the failure.
     */
    enum class Code {
        /** Client token is invalid. */
        INVALID_CLIENT_TOKEN,

        /** Verification failed. */
        VERIFICATION_FAILED,

        /** Already identified. */
        ALREADY_IDENTIFIED,

        /** Not initialized before the operation. */
        NOT_INITIALIZED,

        /** One or more arguments failed validation. */
        INVALID_ARGUMENT,

        /** Network error. */
        NETWORK_ERROR,

        /** Server error. */
        SERVER_ERROR,

        /** Operation exceeded its timeout. */
        TIMEOUT,

        /** Session expired. */
        SESSION_EXPIRED,

        /** Unexpected or unclassified failure. */
        UNKNOWN
    }
}
