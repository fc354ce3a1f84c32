package co.quaneno.android.core

import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.utils.getMessageOrClassName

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

fun <T> asSuccess(data: T): OSTResult<T> = OSTResult.Success(data)

@JvmName("toSuccess")
fun <T> T.asSuccess(): OSTResult<T> = OSTResult.Success(this)

fun asErrorResult(type: OSTError.Type, message: String): OSTResult.Error = OSTResult.Error(OSTErrorImpl(type, message))

@JvmName("toErrorResult")
fun OSTError.Type.asErrorResult(message: String): OSTResult.Error = asErrorResult(this, message)

/** Keeps an error as it is; a success carries [value] instead of its data. */
fun <T, R> OSTResult<T>.map(value: R): OSTResult<R> = flatMap { OSTResult.Success(value) }

inline fun <T, R> OSTResult<T>.flatMap(transform: (T) -> OSTResult<R>): OSTResult<R> = when (this) {
    is OSTResult.Success -> transform(data)
    is OSTResult.Error -> this
}

inline fun <T> OSTResult<T>.onSuccess(action: (T) -> Unit): OSTResult<T> = also { if (it is OSTResult.Success) action(it.data) }

inline fun <T> OSTResult<T>.onError(action: (OSTResult.Error) -> Unit): OSTResult<T> = also { if (it is OSTResult.Error) action(it) }

fun <T> OSTResult<T>.getOr(default: T): T = if (this is OSTResult.Success) data else default

/** A failure without an HTTP status is a network error; one with a status is a server error. */
fun <T> ApiResponse<T>.toOstResult(): OSTResult<T> = when (this) {
    is ApiResponse.Success -> OSTResult.Success(value)
    is ApiResponse.Failure -> if (errorCode == null || errorCode == 0) {
        OSTError.Type.NetworkError.asErrorResult(error.getMessageOrClassName())
    } else {
        OSTError.Type.ServerError(code = errorCode, message = error.message).asErrorResult("HTTP $errorCode")
    }
}
