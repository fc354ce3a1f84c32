package co.quaneno.android.core

/**
 * Exception-free result type for SDK operations.
 */
public sealed class OSTResult<out T> {
    /** The operation completed successfully with [data]. */
    public data class Success<T>(val data: T) : OSTResult<T>()

    /** The operation failed with [cause]. */
    public data class Error(val cause: OSTError) : OSTResult<Nothing>()

    /** Convenience check for success state. */
    public val isSuccess: Boolean = when (this) {
        is Success -> true
        is Error -> false
    }
}
