/*
 * Models the outcome of an upload as Success, Failure wrapping a throwable, or one of several
 * named failure kinds. Each named kind carries only an error string, which the shared error
 * property exposes and toString prints next to the class name.
 */
package co.quaneno.android.core.common.data.datasources.remote.models

sealed class UploadResult {
    data object Success : UploadResult()
    data class Failure(val throwable: Throwable) : UploadResult()
    data class CorruptedPerception(override val error: String) : UploadResult()
    data class FileNotFound(override val error: String) : UploadResult()
    data class FileTooBig(override val error: String) : UploadResult()
    data class FileTooSmall(override val error: String) : UploadResult()
    data class RateLimit(override val error: String) : UploadResult()
    data class OneStepApiError(override val error: String) : UploadResult()
    data class AwsNetworkError(override val error: String) : UploadResult()
    data class Aws503(override val error: String) : UploadResult()
    data class Aws400(override val error: String) : UploadResult()
    data class ClientNetworkUnavailable(override val error: String) : UploadResult()
    data class ServerNetworkUnavailable(override val error: String) : UploadResult()
    data class OneStepApi409(override val error: String) : UploadResult()

    /** Null for Success and Failure; Failure carries its cause as a throwable instead. */
    open val error: String?
        get() = null

    /**
     * For example, RateLimit("slow down") prints as "RateLimit: slow down". Failure prints its
     * throwable's message, which can be null and then shows as "Failure null".
     */
    override fun toString(): String = when (this) {
        is Success -> "Success"
        is Failure -> "Failure ${throwable.message}"
        else -> "${this::class.simpleName}: $error"
    }
}
