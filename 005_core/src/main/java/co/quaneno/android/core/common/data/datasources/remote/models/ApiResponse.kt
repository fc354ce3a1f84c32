/*
 * Carries a remote result as a value, or as an error with an optional numeric code; Failure fits
 * any T.
 */
package co.quaneno.android.core.common.data.datasources.remote.models

sealed class ApiResponse<out T> {
    data class Success<out T>(val value: T) : ApiResponse<T>()
    data class Failure(val error: Throwable, val errorCode: Int? = null) : ApiResponse<Nothing>()
}
