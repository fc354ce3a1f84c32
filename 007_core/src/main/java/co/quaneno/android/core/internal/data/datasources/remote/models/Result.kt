/*
 * Represents an outcome as either data or a throwable with an optional code.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Throwable, val code: Int? = null) : Result<Nothing>()
}
