/*
 * Outcome type: Success holds data; Error holds a throwable and optional code.
 */
package co.quaneno.android.core.external.models

sealed class OSTResult<out T> {
    data class Success<out T>(val data: T) : OSTResult<T>()
    data class Error(val exception: Throwable, val code : Int? = null) : OSTResult<Nothing>()
}
